/*
 * Runs the main wallpaper screen: a five-page tabbed pager of wallpaper lists plus a navigation
 * drawer whose header and entries depend on the stored "is_sign_in" preference. onCreate wires the
 * toolbar and analytics tracker, then init builds the Google sign-in client, the drawer, the pager
 * and their listeners. Page selection and onResume both write the static Appconfig.LAST_SCREEN to
 * match the visible tab, and page changes also send a screen hit. Actions that need an account
 * either open their activity or send the user back to SplashScreen after clearing
 * "is_skip_splash". Signing out first calls the server; only on a success code does the Google
 * sign-out run, which wipes the stored profile and restarts at the splash.
 */
package com.velvalix.wallpapers.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.velvalix.wallpapers.android.activity.MyUploadsActivity;
import com.velvalix.wallpapers.android.activity.SettingsActivity;
import com.velvalix.wallpapers.android.activity.UploadWallpaperActivity;
import com.velvalix.wallpapers.android.client.MyLoopJGet;
import com.velvalix.wallpapers.android.fragments.FragCategoryList;
import com.velvalix.wallpapers.android.fragments.FragClearWallpaper;
import com.velvalix.wallpapers.android.fragments.FragCollectionList;
import com.velvalix.wallpapers.android.fragments.FragFavoriteWallpaper;
import com.velvalix.wallpapers.android.fragments.FragLatestWallpaper;
import com.velvalix.wallpapers.android.fragments.FragPopularWallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.CircleTransform;
import com.velvalix.wallpapers.android.util.Common;
import com.velvalix.wallpapers.android.util.Utils;

import org.json.JSONObject;

public class Home extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener {

    private Toolbar toolbar;
    /**
     * Only ever holds the collections fragment placed into the frame layout by the drawer.
     */
    private Fragment fragment;
    private TextView tvToolbarTitle;
    private ViewPager mViewPager;
    private FrameLayout mFrameLayout;
    private Tracker mTracker;
    /**
     * Set to this at the start of init so the anonymous listeners can pass the activity as a
     * context.
     */
    private Home mContext;
    private NavigationView navigationView;
    private RelativeLayout navRlMain, navRlSub;
    private TextView navTvUserName, navTvEmail;
    private ImageView navIvAvatar;
    private SearchView searchView;
    private SearchView mSearchView;
    private TabLayout tabLayout;
    private GoogleSignInOptions gso;
    /**
     * Built with enableAutoManage, so its connection follows the activity lifecycle; the sign-out
     * callback uses it.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView) findViewById(R.id.toolbar_tv_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        // The cast requires the manifest to declare AnalyticsApplication as the application class;
        // otherwise it throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Must follow setContentView and the tracker assignment, because init looks up views and
        // sends a screen hit straight away.
        init();
    }

    private void init() {
        mContext = this;
        mTracker.setScreenName("Home Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_upload);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-in users go straight to the upload screen; everyone else is sent back to
                // the splash to sign in.
                if(Utils.getPrefrencesBoolean(mContext, "is_sign_in")) {
                    startActivity(new Intent(Home.this, UploadWallpaperActivity.class));
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                }else{
                    // The skip flag is cleared before each redirect to SplashScreen, so the splash
                    // gets a false value in place of whatever was stored.
                    Utils.setPrefrencesBoolean(getApplicationContext(), "is_skip_splash", false);
                    startActivity(new Intent(Home.this,SplashScreen.class));
                    // Finishing Home means Back from the splash cannot return here while still
                    // signed out.
                    finish();
                }
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so its toolbar icon follows open and close; syncState
        // sets the icon for the current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header is the first header view of the NavigationView, and all header widgets
        // are looked up inside it.
        View navHeaderView = navigationView.getHeaderView(0);
        navRlMain = (RelativeLayout) navHeaderView.findViewById(R.id.nav_header_rl_main);
        navRlSub = (RelativeLayout) navHeaderView.findViewById(R.id.nav_sub_header_rl_image);
        navTvUserName = (TextView) navHeaderView.findViewById(R.id.nav_header_tv_user_name);
        navTvEmail = (TextView) navHeaderView.findViewById(R.id.nav_header_tv_user_email);
        navIvAvatar = (ImageView) navHeaderView.findViewById(R.id.nav_header_iv_user_avatar);

        // Only on API 21 and up, the sub-header gets a top margin of 50 raw pixels, not dp;
        // setting the mutated params back triggers a new layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navRlSub.getLayoutParams();
            layoutParams.topMargin = 50;
            navRlSub.invalidate();
            navRlSub.setLayoutParams(layoutParams);
        }
        // A header tap only does something when signed out; for a signed-in user it is ignored.
        navRlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.getPrefrencesBoolean(mContext, "is_sign_in")){
                    Utils.setPrefrencesBoolean(getApplicationContext(), "is_skip_splash", false);
                    startActivity(new Intent(Home.this,SplashScreen.class));
                    finish();
                }
            }
        });
        // The header shows the name, email and photo stored at sign-in; sign-out stores empty
        // strings for all three.
        if(Utils.getPrefrencesBoolean(mContext, "is_sign_in")) {
            navTvUserName.setText(Utils.getPrefrencesString(mContext, "user_name"));
            navTvEmail.setText(Utils.getPrefrencesString(mContext, "user_email"));

            String photoUrl = Utils.getPrefrencesString(mContext, "user_photo_url");
            System.out.println("Photo Url:"+photoUrl);
            // Glide runs only for a non-empty URL, so after sign-out (URL "") the avatar keeps its
            // layout image.
            if (photoUrl != null && photoUrl.toString().length() > 0) {
                Glide.with(navHeaderView.getContext())
                        .load(photoUrl)
                        .placeholder(R.drawable.ic_account_circle_black_48dp)
                        .transform(new CircleTransform(mContext))
                        .into(navIvAvatar);
            }
        }else{
            // Signed-out users never see the sign-out entry; the menu is built once here, so
            // signing in needs a new Home instance to bring it back.
            Menu menu = navigationView.getMenu();
            menu.removeItem(R.id.nav_sign_out);
        }

        mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(mViewPager);
        // Must run after setupWithViewPager, because the tab views it restyles exist only once the
        // tabs are created from the adapter titles.
        changeTabsFont(tabLayout);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position-to-screen mapping must match the adapter's getItem order; changing
                // the tab order means updating this block, onResume and the adapter together.
                if (position == 0) {
                    Appconfig.LAST_SCREEN = Appconfig.SCREEN_CLEAR;
                    mTracker.setScreenName("CLEAR WALLPAPER");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                } else if (position == 1) {
                    Appconfig.LAST_SCREEN = Appconfig.SCREEN_LATEST;
                    mTracker.setScreenName("LATEST WALLPAPER");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                } else if (position == 2) {
                    Appconfig.LAST_SCREEN = Appconfig.SCREEN_POPULAR;
                    mTracker.setScreenName("POPULAR WALLPAPER");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                } else if (position == 3) {
                    Appconfig.LAST_SCREEN = Appconfig.SCREEN_CATEGORY;
                    mTracker.setScreenName("CATEGORIES LIST");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                } else if (position == 4) {
                    Appconfig.LAST_SCREEN = Appconfig.SCREEN_FAVORITE;
                    mTracker.setScreenName("FAVORITE WALLPAPER");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    // The favorite tab stays selected while signed out; the dialog only offers the
                    // way to sign in.
                    if(!Utils.getPrefrencesBoolean(mContext, "is_sign_in")){
                        Utils.setPrefrencesBoolean(getApplicationContext(), "is_skip_splash", false);
                        showSignInDialog(getResources().getString(R.string.signin_favorite));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Opens on LATEST (page 1) rather than the first tab.
        mViewPager.setCurrentItem(1);

        navigationView.getMenu().getItem(0).setChecked(true);
        Appconfig.LAST_SCREEN = Appconfig.SCREEN_LATEST;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only a closed drawer lets Back leave the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
        }
    }

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without inflating anything, so the toolbar gets an options menu with no items.
    return true;
}

    /**
     * Restyles the SearchView's inner text field and close button, found by the support-library
     * ids; searchView must be assigned first or the lookups throw NullPointerException.
     */
    private void setupSearchView() {
        EditText searchEditText = ((EditText) searchView.findViewById(R.id.search_src_text));
        searchEditText.setHint("Search");
        searchEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchEditText.setHintTextColor(getResources(

        ).getColor(R.color.secondary_text));
        searchEditText.setTextColor(getResources().getColor(R.color.primary_text));
        searchEditText.setBackground(getResources().getDrawable(R.drawable.bottom_line));

        ImageView imageView = (ImageView) searchView.findViewById(R.id.search_close_btn);
        imageView.setImageResource(R.drawable.ic_close_black_24dp);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
        }
        // Every item, including the home button, falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Explore jumps to the LATEST page; the shared tail below then brings the pager back into
        // view.
        if (id == R.id.nav_explore) {
            mViewPager.setCurrentItem(1);
        } else if (id == R.id.nav_my_uploads) {
            // Same sign-in rule as the upload button, but a signed-out user gets the dialog
            // instead of an immediate redirect.
            if(Utils.getPrefrencesBoolean(mContext, "is_sign_in")) {
                startActivity(new Intent(Home.this, MyUploadsActivity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }else{
                Utils.setPrefrencesBoolean(getApplicationContext(), "is_skip_splash", false);
                showSignInDialog(getResources().getString(R.string.signin_myupload));
            }
        } else if (id == R.id.nav_collections) {
            // The collection list takes the frame's place over the pager until another entry is
            // chosen.
            fragment = new FragCollectionList();
            // Replacing rather than adding keeps at most one collections fragment in the frame.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
            mViewPager.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.VISIBLE);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(Home.this, SettingsActivity.class));
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        } else if (id == R.id.nav_rate_us) {
            // The store link comes from a string resource and opens with ACTION_VIEW in whatever
            // app handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.url_play_store)));
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.url_play_store));
            sharingIntent.setType("text/plain");
            // The chooser shows the app picker every time instead of remembering a default share
            // target.
            startActivity(Intent.createChooser(sharingIntent, "Share using"));
        } else if (id == R.id.nav_feedback) {
            Intent send = new Intent(Intent.ACTION_VIEW);
            send.setType("plain/text");
            send.setData(Uri.parse("feedback@mail.example"));
            // setClassName targets one specific compose activity; if that app is absent,
            // startActivity throws and the catch only logs it.
            send.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            try {
                startActivity(send);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_sign_out) {
            // Sign-out is asynchronous; the drawer closes and the pager shows before the server
            // replies.
            signOut();
        }
        // Every other drawer choice ends by showing the pager, hiding the frame layout and closing
        // the drawer. Returning true marks the item as selected.
        mViewPager.setVisibility(View.VISIBLE);
        mFrameLayout.setVisibility(View.GONE);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from another activity fires no onPageSelected, so LAST_SCREEN is derived
        // again from the current page.
        navigationView.getMenu().getItem(0).setChecked(true);
        int position = mViewPager.getCurrentItem();
        if (position == 0) {
            Appconfig.LAST_SCREEN = Appconfig.SCREEN_CLEAR;
        } else if (position == 1) {
            Appconfig.LAST_SCREEN = Appconfig.SCREEN_LATEST;
        } else if (position == 2) {
            Appconfig.LAST_SCREEN = Appconfig.SCREEN_POPULAR;
        } else if (position == 3) {
            Appconfig.LAST_SCREEN = Appconfig.SCREEN_CATEGORY;
        } else if (position == 4) {
            Appconfig.LAST_SCREEN = Appconfig.SCREEN_FAVORITE;
        }
    }

    /**
     * FragmentPagerAdapter keeps each page fragment once created, so getItem is called only the
     * first time a position is needed.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0–4 would return null, but getCount limits requests to those five.
            Fragment fragment = null;
            if (position == 0) {
                fragment = new FragClearWallpaper();
            } else if (position == 1) {
                fragment = new FragLatestWallpaper();
            } else if (position == 2) {
                fragment = new FragPopularWallpaper();
            } else if (position == 3) {
                fragment = new FragCategoryList();
            } else if (position == 4) {
                fragment = new FragFavoriteWallpaper();
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited behaviour reports positions as unchanged, so notifyDataSetChanged
            // keeps the existing fragments.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // Must equal the number of branches in getItem and cases in getPageTitle.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab labels via setupWithViewPager, and changeTabsFont then
            // restyles them.
            String str = null;
            switch (position) {
                case 0:
                    str = "CLEAR";
                    break;
                case 1:
                    str = "LATEST";
                    break;
                case 2:
                    str = "POPULAR";
                    break;
                case 3:
                    str = "CATEGORIES";
                    break;
                case 4:
                    str = "FAVORITE";
                    break;
            }
            return str;
        }
    }

    private void signOut() {
        // The logout URL is a format resource filled with the API access key, the user access key
        // and the device's unique id, in that order; the reply arrives in
        // onLoopJSignoutApiCallComplete.
        new MyLoopJGet(mContext, "", onLoopJSignoutApiCallComplete,
                getResources().getString(R.string.url_logout, Utils.getAPIAccessKey(mContext), Utils.getUserAccessKey(mContext), Utils.getUniqueId(mContext)));
    }

    /**
     * Parses the logout reply and runs the local and Google sign-out only when the server reports
     * success.
     */
    MyLoopJGet.OnLoopJGetCallComplete onLoopJSignoutApiCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {
        @Override
        public void response(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String response_code = jsonObject.getString("response_code");
                // Only the code "1111" (case-insensitive) counts as success; any other code shows
                // the server's error text.
                if (response_code.equalsIgnoreCase("1111")) {
                    // connect is called before signOut so the Google client is attached when the
                    // sign-out request is made.
                    mGoogleApiClient.connect();
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    System.out.println("Sign out Status:" + status.toString());
                                    // Prefs are reset only after Google reports a result, so a
                                    // user who leaves early keeps the signed-in state.
                                    Utils.setPrefrencesBoolean(mContext, "is_sign_in", false);
                                    Utils.setPrefrencesBoolean(mContext, "is_skip_splash", false);
                                    Utils.setPrefrencesString(mContext, "user_name", "");
                                    Utils.setPrefrencesString(mContext, "user_email", "");
                                    Utils.setPrefrencesString(mContext, "user_photo_url", "");
                                    startActivity(new Intent(Home.this, SplashScreen.class));
                                    finish();
                                }
                            }
                    );
                } else {
                    // Shows the first entry of the "error" array; a missing array or entry is
                    // caught and only logged, with no dialog.
                    try {
                        Common.showAlertDialog(mContext, "", jsonObject.getJSONArray("error").getString(0), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Reached for an unparseable reply or a missing "response_code"; nothing is shown
                // and the user stays signed in.
                e.printStackTrace();
            }
        }
    };

    /**
     * Called by the auto-managed client when a connection fails; failures are ignored here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void changeTabsFont(TabLayout tabLayout) {
        // Relies on TabLayout's internal view tree: its first child holds one ViewGroup per tab,
        // and the label is a TextView inside each tab.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                // The asset font is loaded again for each label and drawn bold.
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Shared prompt for features that need an account; the message says which feature asked.
     */
    private void showSignInDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog alert = builder.create();
        alert.setTitle("");
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel re-checks the first drawer entry, since the tapped item would otherwise
                // stay highlighted.
                navigationView.getMenu().getItem(0).setChecked(true);
                dialog.dismiss();

            }
        });
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK goes to the splash to sign in and finishes Home, so a fresh Home is built
                // after sign-in.
                startActivity(new Intent(mContext,SplashScreen.class));
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                finish();
                dialog.dismiss();

            }
        });
        alert.show();
    }
}
