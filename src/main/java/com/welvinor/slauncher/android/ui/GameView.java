/*
 * Loads one game by the id passed as view params, fills in its title, description and icon, and
 * only after that shows the play button. Play opens the game's package on Google Play and marks
 * the game as played by the current user, with no callback for that call. A failed load is posted
 * as a what -1 message and shown through SgameHandler.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.SimpleAPIStatus;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.util.ImageLoader;
import com.welvinor.util.Utils;

/**
 * The game chosen in GamesView (its id is the view params). "Chơi ngay" opens it on Google Play
 * and marks it played by the current user.
 */
@SuppressLint("HandlerLeak")
public class GameView extends Fragment implements View.OnClickListener {
	Handler mHandler;
	Game mGame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SgameHandler.handleMessage(getActivity(), msg);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.sgame_detail, container, false);
		final ImageLoader imageLoader = new ImageLoader(getActivity());
		// The id arrives as a string from the item click in GamesView.
		String gameId = ((SgameHomeActivity) getActivity()).getViewParams();
		Connection.GetGameData(gameId, false, new Connection.IGetGameCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, Error error, Game game) {
				// No game means the load failed: the error text is shown as a toast and the play
				// button stays hidden.
				if (game == null) {
					mHandler.sendMessage(mHandler.obtainMessage(-1, error));
					return;
				}
				// Kept for onClick. The button is made visible and clickable only after this line,
				// so onClick always has a game.
				mGame = game;
				((TextView) frame.findViewById(R.id.tvDetailTitle)).setText(game.name);
				((TextView) frame.findViewById(R.id.tvDetailText)).setText(game.description);
				// Without an icon, the image view keeps whatever the layout gives it.
				if (!Utils.isEmpty(game.icon))
					imageLoader.DisplayImage(game.icon, (ImageView) frame.findViewById(R.id.ivDetailImage));
				Button btnPlay = (Button) frame.findViewById(R.id.btnDetailPlay);
				btnPlay.setVisibility(View.VISIBLE);
				btnPlay.setOnClickListener(GameView.this);
			}
		});
		return frame;
	}

	@Override
	public void onClick(View v) {
		SGameLauncherClient.getInstance(getActivity()).openGooglePlay(mGame.packageName);
		// The handler is null, so the result of marking the game as played is never reported.
		Connection.getPlatformApi().setGamePlayed(Connection.getCurrentUser().uid,
				Integer.toString(mGame.gameid), null, false);
	}
}
