package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting (robolectric.properties): Robolectric's own shadow of BasicTagTechnology only
 * flags connect and close, so Ndef then refuses to read or write. This one runs the framework's
 * real connect, close and isConnected against the tag's service, as a phone does.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class RealTagTechnology {
    @RealObject
    private Object technology;

    @Implementation
    protected void connect() throws IOException {
        reflector(TechnologyReflector.class, technology).connect();
    }

    @Implementation
    protected void close() throws IOException {
        reflector(TechnologyReflector.class, technology).close();
    }

    @Implementation
    protected boolean isConnected() {
        return reflector(TechnologyReflector.class, technology).isConnected();
    }

    @ForType(className = "android.nfc.tech.BasicTagTechnology")
    interface TechnologyReflector {
        @Direct
        void connect() throws IOException;

        @Direct
        void close() throws IOException;

        @Direct
        boolean isConnected();
    }
}
