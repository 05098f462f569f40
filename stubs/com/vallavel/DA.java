// Stand-in for com.vallavel.DA, the list screen ("recommended apps") of the push/promotion ad SDK.
// No ad service is reached: its three lists are loaded empty and handed to ListResultHandler.
package com.vallavel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DA extends Activity {
	/** One list: its entries and the total the server reports. */
	static final class Page {
		private int total;
		private final List items = new ArrayList();

		int b() { return total; }
		void a(int total) { this.total = total; }
		void a(List list) { items.addAll(list); }
		List a() { return items; }
	}

	/** Shows the entries of one Page. */
	static final class PageAdapter extends BaseAdapter {
		private Page page;

		void a(Page page) { this.page = page; }
		public int getCount() { return page == null ? 0 : page.a().size(); }
		public Object getItem(int position) { return page.a().get(position); }
		public long getItemId(int position) { return position; }
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			v.setText(String.valueOf(getItem(position)));
			return v;
		}
	}

	boolean ag;
	View F, J, G;
	ListView E;
	TextView O;
	Page Y = new Page(), Z = new Page(), aa = new Page();
	int S, T, U;
	PageAdapter N = new PageAdapter();
	Map<Integer, Object> K = new HashMap<Integer, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		F = new ProgressBar(this);
		O = new TextView(this);
		E = new ListView(this);
		G = new ProgressBar(this);
		E.addFooterView(G);
		E.setAdapter(N);
		// The empty text is the list's empty view: the list shows it only while it has no entries.
		E.setEmptyView(O);
		root.addView(F);
		root.addView(O);
		root.addView(E);
		setContentView(root);

		// The three lists are asked for; the stand-in has no ads, so each answer is empty.
		ListResultHandler handler = new ListResultHandler(this);
		for (int what = 0; what < 3; what++) {
			K.put(what, null);
			Log.i("DA", "list " + what + ": no ads");
			Message msg = handler.obtainMessage(what, new ArrayList());
			Bundle data = new Bundle();
			data.putInt("total", 0);
			data.putBoolean("error", false);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/** Shows the empty text in place of the list while the shown list has no entries. */
	static void access$3300(DA da) {
		da.O.setVisibility(da.N.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
