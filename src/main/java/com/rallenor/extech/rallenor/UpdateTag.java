/*
 * Lists the current user's site tags in a searchable RecyclerView inside a screen with a
 * navigation drawer. onCreate creates the model for the user's role through refreshContentHeader,
 * runs HttpRequestTagList and waits for its result with get(), and builds the adapter only when a
 * list comes back. onCreateOptionsMenu shows or hides drawer menu groups based on the user's role
 * and admin flag, and connects the toolbar search so that typed text filters the adapter. The
 * drawer items log the user out, open a contact page or move to the new-tag screen.
 */
package com.rallenor.extech.rallenor;

import Business.RestManager.RESTManager;

import DAL.Implementations.UserDAO;

import Models.SRSiteTag;
import Models.SiteTagModel;
import Models.SiteTagUserModel;
import Models.User;

import Presentation.Adapters.TagRecycler;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateTag extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener{

    RecyclerView recyclerView;
    TagRecycler tagRecycler;
    /**
     * Only one of these is set by refreshContentHeader; HttpRequestTagList chooses between them by
     * the same role check.
     */
    SiteTagModel siteTagModel;
    SiteTagUserModel siteTagUserModel;

    LinearLayout mainLayout;

    NavigationView navigationView;

    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tag);


        RESTManager.getInstance(this);

        UserDAO dao = new UserDAO(this);
        User user = dao.GetCurrentUser();

        name = user.getFirstName() + " " + user.getLastName();

        // This must run before the task starts, because doInBackground calls getAllTag on the
        // model created here.
        refreshContentHeader();

        ArrayList<SRSiteTag> srSiteTags = null;
        try {
            // get() blocks onCreate until doInBackground returns. Either caught exception leaves
            // srSiteTags null.
            srSiteTags = new HttpRequestTagList().execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // When no list came back, recyclerView and tagRecycler stay null, and onQueryTextChange
        // checks for that.
        if(srSiteTags != null) {
            recyclerView = findViewById(R.id.recyclerView);
            tagRecycler = new TagRecycler(UpdateTag.this, srSiteTags);
            recyclerView.setAdapter(tagRecycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // drawer menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is open.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

    }

    public void refreshContentHeader()
    {
        User user = new UserDAO(this).GetCurrentUser();
        if (user != null)
        {
            if(user.getWhosConnected().equals("Staff")) {
                final String userToken = UserDAO.prepareUserToken(user);

                List<NameValuePair> headerList = new ArrayList<NameValuePair>()
                {{
                    add(new BasicNameValuePair("Authorization", "Basic " + userToken));
                }};

                this.siteTagModel = new SiteTagModel(UpdateTag.this);
                this.siteTagModel.setHeaders(headerList);

            } else{
                final String userToken = UserDAO.prepareUserToken(user);

                List<NameValuePair> headerList = new ArrayList<NameValuePair>()
                {{
                    add(new BasicNameValuePair("Authorization", "Basic " + userToken));
                }};

                this.siteTagUserModel = new SiteTagUserModel(UpdateTag.this);
                this.siteTagUserModel.setHeaders(headerList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the drawer is open, Back only closes it; otherwise the normal back action runs.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        User user = new UserDAO(this).GetCurrentUser();
        if (user != null) {
            TextView tw = findViewById(R.id.FullName);

            if (tw != null)
                tw.setText(user.getFirstName() + " " + user.getLastName());
        }

        // Role and admin flag decide the drawer groups. "User" with "True" shows testGroup and
        // hides firstgroup; "User" with "False" hides both. Any other role with "True" shows
        // testGroup and leaves firstgroup unchanged; all remaining cases hide both.
        if(user.getWhosConnected().equals("User") && user.getIsAdmin().equals("True")){
            navigationView.getMenu().setGroupVisible(R.id.testGroup,true);
            navigationView.getMenu().setGroupVisible(R.id.firstgroup,false);

        } else if(user.getWhosConnected().equals("User") && user.getIsAdmin().equals("False")) {
            navigationView.getMenu().setGroupVisible(R.id.testGroup, false);
            navigationView.getMenu().setGroupVisible(R.id.firstgroup,false);
        } else if(user.getIsAdmin().equals("True")) {
            navigationView.getMenu().setGroupVisible(R.id.testGroup,true);

        } else{
            navigationView.getMenu().setGroupVisible(R.id.testGroup, false);
            navigationView.getMenu().setGroupVisible(R.id.firstgroup,false);
        }



        getMenuInflater().inflate(R.menu.menu_items, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // search_src_text is the id of AppCompat SearchView's inner EditText, which is fetched
        // here to make its hint text white.
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setHintTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    /**
     * Exceptions from the non-Staff call are turned into a null result. The Staff branch has no
     * catch, so its exceptions reach get() as an ExecutionException.
     */
    private class HttpRequestTagList extends AsyncTask<Void, Void, ArrayList<SRSiteTag>> {

        @Override
        protected ArrayList<SRSiteTag> doInBackground(Void... voids) {
            User user = new UserDAO(UpdateTag.this).GetCurrentUser();
            if(user.getWhosConnected().equals("Staff")) {
                return siteTagModel.getAllTag();
            } else {
                try {
                    return siteTagUserModel.getAllTag();
                } catch (Exception e) {
                    e.getMessage();
                    return null;
                }
            }
        }

        /**
         * Nothing is done with the result here, because onCreate receives it through get().
         */
        @Override
        protected void onPostExecute(ArrayList<SRSiteTag> srSiteTags) {
            super.onPostExecute(srSiteTags);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Logout deletes the stored user by id and company code and then opens LoginActivity.
        // finishAffinity sits in finally, so the task's activities close even if startActivity
        // throws.
        if (id == R.id.nav_logout) {
            UserDAO dao = new UserDAO(this);
            User user = dao.GetCurrentUser();
            dao.Delete(user.getUserID(), user.getCompanyCode());
            try
            {
                Intent intent = new Intent(UpdateTag.this, LoginActivity.class);
                startActivity(intent,
                        ActivityOptions.makeCustomAnimation
                                (this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle());
            }
            finally
            {
                finishAffinity();
            }

        } else if (id == R.id.nav_contactus) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/Intranet/ContactUs.asp")),
                    ActivityOptions.makeCustomAnimation
                            (this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle());

        } else if(id == R.id.nav_new_tag) {
            try {
               // Starts NewNFCTag and closes this task's activities. overridePendingTransition(0,
               // 0) turns off the transition animation.
               Intent tagIntent = new Intent(UpdateTag.this, NewNFCTag.class);
                ActivityOptions.makeCustomAnimation
                        (this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                startActivity(tagIntent);
            } finally {
                finishAffinity();
                UpdateTag.this.overridePendingTransition(0, 0);
            }

        }
        // Closes the drawer after any item, including items that do not finish the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering happens on
        // every text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering runs through the adapter's Filter. tagRecycler is null when the list could not
        // be had in onCreate, and then there is nothing to filter.
        if (tagRecycler != null) {
            tagRecycler.getFilter().filter(newText);
        }
        return false;
    }
}
