/*
 * Hosts the launcher's social screens in one activity that swaps fragments into the content area
 * as the user picks items from a side navigation menu or the title bar. onCreate picks the
 * starting view from the saved state or the launch extras. onResume then either opens the login
 * dialog or, for a logged-in user, builds that screen. Screen changes go through
 * onSideNavigationItemClick into ShowFragment, which tags each fragment and back stack entry with
 * the decimal string of its menu id, so later lookups by mCurrViewId find it again. Login results
 * come back under request code 1000, and other results go to the top fragment.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.welvinor.MLog;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.facebook.FacebookSession;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.social.SgameService;

public class SgameHomeActivity extends FragmentActivity implements
		View.OnClickListener, ISideNavigationCallback {
	/**
	 * Launch extra "extraParams", kept only to be passed as an argument to PaymentView when the
	 * pay cards screen is built.
	 */
	private String extraParams = null;
	SGameLauncherClient mSGameClient;
	/**
	 * Bundle key under which mCurrViewId survives recreation; it is read in onCreate and written
	 * in onSaveInstanceState.
	 */
	private String CURR_VIEWID = "currViewId";
	protected String TAG = "SgameActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.sgame_home);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.sgame_title);

		mTitleBar = new SgameTitleBar(this,
				(ViewGroup) findViewById(R.id.nav_title));
		mTitleBar.setItemsOnClickListener(this);

		if (savedInstanceState != null) {
			mCurrViewId = savedInstanceState.getInt(CURR_VIEWID);
		}

		// Back button visibility is decided from the restored id, before the launch extras below
		// replace mCurrViewId; it is shown only for the two detail screens.
		if (mCurrViewId == R.id.sgame_menu_game_detail
				|| mCurrViewId == R.id.sgame_menu_news_detail) {
			mTitleBar.setItemVisibility(R.id.title_btn_back, View.VISIBLE);
		} else {
			mTitleBar.setItemVisibility(R.id.title_btn_back, View.GONE);
		}

		// The placeholder view from the layout is swapped for a SideNavigationView built in code,
		// which takes over the same id so lookups by that id still resolve.
		View view = findViewById(R.id.side_navigation_view);

		sideNavigationView = new SideNavigationView(this);
		sideNavigationView.setId(R.id.side_navigation_view);
		sideNavigationView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.frame_content);

		frameLayout.removeView(view);
		frameLayout.addView(sideNavigationView);

		sideNavigationView.setMenuClickCallback(this);

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		Object viewId = null;

		if (extras != null) {
			viewId = extras.get("view");
			extraParams = extras.getString("extraParams");
			String requestUrl = extras.getString("extra_launch_uri");
			if (requestUrl != null) {
				getFacebookRequestData(requestUrl);
			}

			mShowDialog = extras.getBoolean("dialog");
		}

		if (viewId != null) {
			// Integer.decode accepts decimal, 0x hex or leading-zero octal text, so the extra may
			// be an Integer or a numeric String; non-numeric text throws NumberFormatException out
			// of onCreate.
			Integer id = Integer.decode(viewId.toString());
			if (id != null) {
				mCurrViewId = id.intValue();
				// The launch extra is either a resource id or one of the two codes
				// MSG_SHOW_SLAUNCHER and MSG_SHOW_INVITE, which are mapped to menu ids here.
				if (mCurrViewId == SGameLauncherClient.MSG_SHOW_SLAUNCHER) {
					mCurrViewId = R.id.sgame_menu_games;
				} else if (mCurrViewId == SGameLauncherClient.MSG_SHOW_INVITE) {
					mCurrViewId = R.id.sgame_menu_contacts_invite;
				}
			}

			// Any start view other than home or the games list forces dialog mode; for example, a
			// MSG_SHOW_INVITE launch becomes the contacts invite screen and sets mShowDialog.
			if (mCurrViewId != R.id.sgame_menu_home
					&& mCurrViewId != R.id.sgame_menu_games) {
				mShowDialog = true;
			}
		} else {
			// With no "view" extra, the start screen is always the games list, even when an id was
			// restored above.
			mCurrViewId = R.id.sgame_menu_games;
		}

		// Dialog mode uses the sgame_main menu and a back-to-game title button in place of the
		// home and tab items; otherwise the left menu is used.
		if (mShowDialog) {
			sideNavigationView.setMenuItems(R.menu.sgame_main);

			mTitleBar.setItemVisibility(R.id.sgame_menu_backtogame,
					View.VISIBLE);

			mTitleBar.setItemVisibility(R.id.title_btn_home, View.GONE);
			mTitleBar.setItemVisibility(R.id.title_tab, View.GONE);
		} else {
			sideNavigationView.setMenuItems(R.menu.sgame_menuleft);
		}

		Sgame.setMainActivity(this);

		// The launcher client obtained here has its service unbound in onDestroy.
		mSGameClient = SGameLauncherClient.getInstance(this);
	}

	/**
	 * True when the screen was opened as a dialog over a game, from the "dialog" extra or a start
	 * view other than home or games.
	 */
	boolean mShowDialog;

	public boolean isShowDialog() {
		return mShowDialog;
	}

	/**
	 * Only fbrpc: URIs from the extra_launch_uri extra are acted on, opening the Facebook
	 * notification dialog under request code 1004; that result later reaches the top fragment
	 * through onActivityResult.
	 */
	void getFacebookRequestData(String requestUrl) {
		if (requestUrl == null) {
			return;
		}

		if (requestUrl.startsWith("fbrpc:")) {
			FacebookSession.ShowNotifyDialog(this, requestUrl, 1004);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open side menu, then returns from a detail screen to its list; on
		// any other screen the key is consumed without finishing the activity, since super is
		// never called.
		if (sideNavigationView.isShown()) {
			sideNavigationView.hideMenu();
		} else if (mCurrViewId == R.id.sgame_menu_game_detail) {
			onSideNavigationItemClick(R.id.sgame_menu_games, "");
		} else if (mCurrViewId == R.id.sgame_menu_news_detail) {
			onSideNavigationItemClick(R.id.sgame_menu_news, "");
		}
	}

	@Override
	public void onClick(View v) {
		int itemId = v.getId();
		// Home toggles the side menu, back repeats onBackPressed's detail handling, and login
		// opens the login screen only when logged out; any other id is handled as a menu item.
		if (itemId == R.id.title_btn_home) {
			sideNavigationView.toggleMenu();
		} else if (itemId == R.id.title_btn_back) {
			if (mCurrViewId == R.id.sgame_menu_game_detail) {
				onSideNavigationItemClick(R.id.sgame_menu_games, "");
			} else if (mCurrViewId == R.id.sgame_menu_news_detail) {
				onSideNavigationItemClick(R.id.sgame_menu_news, "");
			}
		} else if (itemId == R.id.sgame_menu_login) {
			if (!Connection.isLogin()) {
				Intent intent = new Intent(this, SgameLoginActivity.class);
				this.startActivityForResult(intent, 1000);
			}
		} else {
			onSideNavigationItemClick(itemId, "");
		}
	}

	protected void RemoveAllViews() {
		// Popping with a null name and INCLUSIVE clears the whole back stack; the current id falls
		// back to the games list so onResume can rebuild it.
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

		mCurrViewId = R.id.sgame_menu_games;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.sgame_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId == R.id.sgame_menu_quit) {
			// Result code 2 tells the caller to quit, the same code SgameHomeActivity finishes on
			// when the login screen returns it.
			this.setResult(2);
			finish();
		} else if (itemId == R.id.sgame_menu_backtogame) {
			RemoveAllViews();
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putInt(CURR_VIEWID, mCurrViewId);
		}

		super.onSaveInstanceState(outState);
	}

	// ==== Side Navigation Menu ========
	private SideNavigationView sideNavigationView;
	/**
	 * Logout shows the logout dialog and clears the fragments without showing a new one, while
	 * back-to-game and quit finish the activity. Login starts SgameLoginActivity and still falls
	 * through to ShowFragment, which finds no screen for that id but marks it current.
	 */
	@Override
	public void onSideNavigationItemClick(int itemId, String params) {
		if (itemId == R.id.sgame_menu_logout) {
			SgameService.showLogoutDialog(this);

			RemoveAllViews();
			return;
		}

		if (itemId == R.id.sgame_menu_login) {
			Intent intent = new Intent(this, SgameLoginActivity.class);
			this.startActivityForResult(intent, 1000);
		} else if (itemId == R.id.sgame_menu_backtogame) {
			RemoveAllViews();
			finish();
			return;
		} else if (itemId == R.id.sgame_menu_quit) {
			setResult(2);
			finish();
			return;
		}

		ShowFragment(itemId, params);
	}

	/**
	 * Menu id of the screen on show, whose decimal string is also its fragment's tag.
	 */
	private int mCurrViewId;
	private String mViewParams;
	private SgameTitleBar mTitleBar;

	/**
	 * The params of the last side navigation click, such as the chosen game or news id.
	 */
	public String getViewParams() {
		return mViewParams;
	}
	
	/**
	 * Refresh re-delivers onActivityResult(0, 0, null) to the current fragment instead of
	 * switching. Any other id first updates the title bar selection, mCurrViewId and mViewParams,
	 * then reuses a fragment already tagged with the id or builds a new one; an id of 42 uses tag
	 * "42".
	 */
	private void ShowFragment(int itemId, String params)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();

		try {
			Fragment fragment;
			if (itemId == R.id.sgame_menu_refresh) {
				String id = Integer.toString(mCurrViewId);
				fragment = fragmentManager.findFragmentByTag(id);
				if (fragment != null) {
					fragment.onActivityResult(0, 0, null);
				}
			} else {
				String id = Integer.toString(itemId);
				fragment = fragmentManager.findFragmentByTag(id);
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				
				mTitleBar.setItemSelected(mCurrViewId, false);
				mTitleBar.setItemSelected(itemId, true);
				mCurrViewId = itemId;
				mViewParams = params;
				
				int visibility=View.GONE;
				if(itemId == R.id.sgame_menu_game_detail
						|| itemId == R.id.sgame_menu_news_detail) { 
						visibility=View.VISIBLE;
				} 
				
				mTitleBar.setItemVisibility(R.id.title_btn_back, visibility); 
				
				// A fragment still held by the manager is replaced back into the content area and
				// pushed again, so the back stack can hold several entries with the same name.
				if (fragment != null) {
					// Animations apply to the operations added after them.
					fragmentTransaction.setCustomAnimations(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					fragmentTransaction.replace(R.id.content, fragment, id);
					fragmentTransaction
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.addToBackStack(id);

					fragmentTransaction.show(fragment);
					fragmentTransaction.commit();
					
				} else {

					// An id with no matching screen leaves fragment null and commits nothing,
					// though the title bar and mCurrViewId were already changed above.
					if (itemId == R.id.sgame_menu_games) {
						fragment = new GamesView();
					} else if (itemId == R.id.sgame_menu_game_detail) {
						fragment = new GameView();
					} else if (itemId == R.id.sgame_menu_news) {
						fragment = new NewsView();
					} else if (itemId == R.id.sgame_menu_news_detail) {
						fragment = new NewView();
					} else if (itemId == R.id.sgame_menu_friends) {
						fragment = new FriendsView();
					} else if (itemId == R.id.sgame_menu_addcoins) {
						fragment = new CoinsView();
					} else if (itemId == R.id.sgame_menu_paycards) {
						Bundle bundle = new Bundle();
						bundle.putString("extraParams", extraParams);

						fragment = new PaymentView();
						fragment.setArguments(bundle);
					} else if (itemId == R.id.sgame_menu_mywall
							|| itemId == R.id.sgame_menu_home) {
						fragment = new ProfileView();
					} else if (itemId == R.id.sgame_menu_forums) {
						fragment = new ForumView();
					} else if (itemId == R.id.sgame_menu_account) {
						fragment = new EditProfileView();
					} else if (itemId == R.id.sgame_menu_change_password) {
						fragment = new ChangePassView();
					} else if (itemId == R.id.sgame_menu_contacts_invite) {
						fragment = new FriendsInviteView();
					} else if (itemId == R.id.sgame_menu_friend_search) {
						fragment = new FriendsSearchView();
					} else if (itemId == R.id.sgame_menu_friend_requests) {
						fragment = new FriendRequestsView();
					} else if (itemId == R.id.sgame_menu_friend_suggested) {
						fragment = new FriendsSuggestedView();
					} else if (itemId == R.id.sgame_menu_sgift) {
						fragment = new SGiftView();
					} 
					 

					if (fragment != null) {
						fragmentTransaction.setCustomAnimations(
								android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
						fragmentTransaction.replace(R.id.content, fragment, id);

						fragmentTransaction
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						fragmentTransaction.addToBackStack(id);
						fragmentTransaction.show(fragment);
						fragmentTransaction.commit();

					}
				}
			}
		} catch (Exception e) {
			// Any exception while building or committing, such as committing after state was
			// saved, is logged and shown as a toast instead of propagating.
			MLog.e(TAG, e.getMessage());
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Login results finish the activity on quit code 2 and otherwise reset to the games list.
		// Other results go to the fragment of the top back stack entry, found by the entry name
		// ShowFragment gave as its tag.
		if (requestCode == 1000) {
			if (resultCode == 2) {
				finish();
			}
			mCurrViewId = R.id.sgame_menu_games;
			
		} else if (fragmentManager.getBackStackEntryCount() > 0) {
			String id = fragmentManager.getBackStackEntryAt(
					fragmentManager.getBackStackEntryCount() - 1).getName();
			if (id != null) {
				Fragment fragment = fragmentManager.findFragmentByTag(id);
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sgame lifecycle hooks here and below run only once Sgame is initialized.
		if(Sgame.isInitialized()) {
			Sgame.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(Sgame.isInitialized()) {
			Sgame.onResume();
		}
		// Every resume checks login: a logged-out user gets the login dialog, and a logged-in one
		// gets the current screen built when no fragment with its tag exists yet, with null
		// params.
		if (!Connection.isLogin()) {

			SgameService.openLoginDialog(this, 1000);
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager
					.findFragmentByTag(Integer.toString(mCurrViewId));

			if (fragment == null) {
				onSideNavigationItemClick(mCurrViewId, null);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if(Sgame.isInitialized()) {
			Sgame.onStart(this);
		}
		
		// Analytics activity tracking is started here and stopped in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if(Sgame.isInitialized()) {
			Sgame.onStop();
		}
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(Sgame.isInitialized()) {
			Sgame.onHideSgame();
		}

		mSGameClient.doUnbindService();
	}

	public SgameTitleBar getTitleBar() {
		return mTitleBar;
	}
}
