/*
 * Updates its owner DA when a result list arrives under message code 0, 1 or 2; any other code
 * only clears ag and the K entry. Each code runs the same steps against its own owner fields: Y
 * with counter S, Z with T, and aa with U. The steps hide F and J, pass the list on, sort a(),
 * hand the result to N, and then choose between access$3300 and removing G from E. The bundle
 * supplies "total" and "error".
 */
package com.vallavel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Collections;
import java.util.List;

final class ListResultHandler extends Handler {
	ListResultHandler(final DA activity) {
		this.owner = activity;
	}

	/**
	 * ag is cleared first on every message, so afterwards it is true only when the branch's size
	 * check passes.
	 */
	public final void handleMessage(final Message msg) {
		this.owner.ag = false;
		final Bundle bundle = msg.getData();
		final int total = bundle.getInt("total", 0);
		final boolean isError = bundle.getBoolean("error", false);
		switch (msg.what) {
			case 0: {
				this.owner.F.setVisibility(View.GONE);
				if (this.owner.J != null) {
					this.owner.J.setVisibility(View.GONE);
				}

				final List list = (List) msg.obj;
				if ((list != null) && (!list.isEmpty())) {
					// total is passed to a(int) only while b() still returns 0.
					if (this.owner.Y.b() == 0) {
						this.owner.Y.a(total);
					}
					this.owner.Y.a(this.owner.Y.b());
					this.owner.Y.a(list);
					this.owner.S++;
				}
				Collections.sort(this.owner.Y.a(), new af(this.owner));
				this.owner.N.a(this.owner.Y);
				this.owner.N.notifyDataSetChanged();
				// A size equal to or above b() counts as complete, and only then is ag set and G
				// removed from E.
				if ((this.owner.Y.a().size() == 0)
						|| (this.owner.Y.a().size() < this.owner.Y.b())) {
					DA.access$3300(this.owner);
				} else {
					this.owner.ag = true;
					if (this.owner.E != null) {
						this.owner.E.removeFooterView(this.owner.G);
					}
				}
				// An error flag calls access$3300 even after the complete branch; without an
				// error, O gets its text instead.
				if (isError) {
					DA.access$3300(this.owner);
				} else {
					this.owner.O.setText("暂无数据,点击刷新");
				}
				break;
			}
			case 1: {
				if (this.owner.J != null) {
					this.owner.J.setVisibility(View.GONE);
				}
				this.owner.F.setVisibility(View.GONE);
				final List list = (List) msg.obj;
				if ((list != null) && (!list.isEmpty())) {
					if (this.owner.Z.b() == 0) {
						this.owner.Z.a(total);
					}
					this.owner.Z.a(this.owner.Z.b());
					this.owner.Z.a(list);
					this.owner.T++;
				}
				Collections.sort(this.owner.Z.a(), new af(this.owner));

				this.owner.N.a(this.owner.Z);
				this.owner.N.notifyDataSetChanged();
				if ((this.owner.Z.a().size() == 0)
						|| (this.owner.Z.a().size() < this.owner.Z.b())) {
					DA.access$3300(this.owner);
				} else {
					this.owner.ag = true;
					if (this.owner.E != null) {
						this.owner.E.removeFooterView(this.owner.G);
					}
				}
				if (isError) {
					DA.access$3300(this.owner);
				} else {
					this.owner.O.setText("暂无数据,点击刷新");
				}
				break;
			}
			case 2: {
				if (this.owner.J != null) {
					this.owner.J.setVisibility(View.GONE);
				}
				this.owner.F.setVisibility(View.GONE);

				final List list = (List) msg.obj;
				if (list != null && !list.isEmpty()) {
					if (this.owner.aa.b() == 0) {
						this.owner.aa.a(total);
					}
					this.owner.aa.a(this.owner.aa.b());
					this.owner.aa.a(list);
					this.owner.U++;
				}

				Collections.sort(this.owner.aa.a(), new af(this.owner));
				this.owner.N.a(this.owner.aa);
				this.owner.N.notifyDataSetChanged();
				if ((this.owner.aa.a().size() == 0)
						|| (this.owner.aa.a().size() < this.owner.aa.b())) {
					DA.access$3300(this.owner);
				} else {
					this.owner.ag = true;
					if (this.owner.E != null) {
						this.owner.E.removeFooterView(this.owner.G);
					}
				}
				if (isError) {
					DA.access$3300(this.owner);
				} else {
					this.owner.O.setText("暂无数据,点击刷新");
				}
				break;
			}

			default:
				break;
		}
		// msg.what is boxed, so the Integer key checked here is the one removed from K. This runs
		// for every code, including unknown ones.
		if (this.owner.K.containsKey(msg.what)) {
			this.owner.K.remove(Integer.valueOf(msg.what));
		}
		return;
	}

	final DA owner;
}
