package market;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The stand-in market server's fixed data, read from /market/catalogue.json on the class path.
 * Counters the server changes (dcount, ftimes, bc, numleft) live on these objects, so each server
 * gets its own copy.
 */
class Catalogue {

	static class App {
		int aid, rtype, vcode, rcid, classifyType, dcount, size, shots;
		String rn, apkp, vname, provider, tags, brief, upinfo, createdate, pdate;
	}

	static class Category {
		int rcid;
		String rcn;
	}

	static class Topic {
		int tid, tflag, ftimes;
		String tn, brief, tags;
		int[] aids;
	}

	static class Evaluation {
		int csid, aid, bc;
		String ename, evt, ec;
	}

	static class Event {
		int actid, aid;
		String title, actname, sdate, edate, page;
	}

	static class Prize {
		int prizeid, numflag, points, weight;
		String prizename;
	}

	static class Ticket {
		int rtid, score;
		String title;
		List<Prize> prize;
	}

	/** A points-shop item (getclaimlist / claimprizebyscore). */
	static class ShopItem {
		int prizeid, rtid, numflag, claimscore, numleft;
		String prizename;
	}

	static class Lottery {
		String title, rtdesc, claimdesc;
		List<Ticket> tickets;
		List<ShopItem> shop;
	}

	/** Pushed by getnotify; its apps also make the apps.jsp promotions list. */
	static class Promotion {
		int aid;
		String title, content, digest;
	}

	/** A home banner: rectype 1 app, 2 topic, 3 category, 4 lottery, 5 event, id of that thing. */
	static class Ref {
		int rectype, id;
	}

	static class Rule {
		String key, desc;
		int points;
	}

	static class Notice {
		String title, content, digest;
	}

	/** The market's own newer release, and the version of the loading-screen background. */
	static class Market {
		int newv, size, bg;
		String rn, newvn, upinfo;
		Notice notice;
	}

	List<Category> categories;
	List<App> apps;
	List<Topic> topics;
	List<Evaluation> evaluations;
	List<Event> events;
	Lottery lottery;
	List<String> keywords;
	List<Promotion> promotions;
	List<Ref> banners;
	List<Rule> credit;
	Market market;

	static Catalogue load() {
		try (Reader in = new InputStreamReader(Catalogue.class.getResourceAsStream("/market/catalogue.json"), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, Catalogue.class);
		} catch (Exception e) {
			throw new IllegalStateException("market/catalogue.json not on the class path", e);
		}
	}

	App app(int aid) {
		for (App a : apps)
			if (a.aid == aid)
				return a;
		return null;
	}

	App app(String apkp) {
		for (App a : apps)
			if (a.apkp.equals(apkp))
				return a;
		return null;
	}

	Category category(int rcid) {
		for (Category c : categories)
			if (c.rcid == rcid)
				return c;
		return null;
	}

	Topic topic(int tid) {
		for (Topic t : topics)
			if (t.tid == tid)
				return t;
		return null;
	}

	Evaluation evaluation(int csid) {
		for (Evaluation e : evaluations)
			if (e.csid == csid)
				return e;
		return null;
	}

	Event event(int actid) {
		for (Event e : events)
			if (e.actid == actid)
				return e;
		return null;
	}

	Ticket ticket(int rtid) {
		for (Ticket t : lottery.tickets)
			if (t.rtid == rtid)
				return t;
		return null;
	}

	ShopItem shopItem(int prizeid) {
		for (ShopItem s : lottery.shop)
			if (s.prizeid == prizeid)
				return s;
		return null;
	}

	Rule rule(String key) {
		for (Rule r : credit)
			if (r.key.equals(key))
				return r;
		return null;
	}
}
