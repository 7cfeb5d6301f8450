/*
 * Lists games from the reply's games array, and each row shows a game's name, description and
 * icon. Tapping a row asks the home activity to open the game detail screen, passing that game's
 * id as view params.
 */
package com.welvinor.slauncher.android.ui;

import android.view.View;
import android.widget.AdapterView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.PagingOption;

import org.json.JSONException;
import org.json.JSONObject;

public class GamesView extends SgameListView<Game> {
	@Override
	void load() {
		Connection.getPlatformApi().getGames(null, null, new PagingOption(0, 50), listHandler("games"), false);
	}

	@Override
	Game parse(JSONObject json) throws JSONException {
		return Game.createFromJson(json);
	}

	@Override
	void bindRow(View row, Game game) {
		setRow(row, game.name, game.description, game.icon);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((SgameHomeActivity) getActivity()).onSideNavigationItemClick(R.id.sgame_menu_game_detail,
				Integer.toString(mItems.get(position).gameid));
	}
}
