/*
 * STAND-IN BACKEND, community: owner voices (heart) and their comments, notices, property requests,
 * the second-hand market and the pet bar, and the news API the news tabs read
 * (apis.baidu.com showapi channel news). Part of the loopback stand-in for the app's servers (see Backend).
 */
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps each kind of community post in its own in-memory list and answers the app's routes
 * registered with Backend from them. Adding needs a non-blank theme and details and puts the post
 * first, so lists come newest first. Listing keeps the posts of the asked locationId, then pages
 * them from startRow for pageSize rows (10 when absent), with each key giving its own row fields.
 * Requests list as answered (state 3 or 4) when state is 1, otherwise as still open. Comments sit
 * on their heart post, and news articles are grouped per channel.
 */
public class CommunityApi {

	/** One post of a community: a voice, a notice, a request, a second-hand item or a pet. */
	public static class Post {
		public String id, locationId, userId, userName, theme, details, picture = "", headpic = "", time;
		/** Requests: 1 open, 2 accepted, 3 done, 4 rated; reply is the property's answer. */
		public String state = "1", reply = "";
		/** Comments on a voice: userName, content, createDate (epoch ms). */
		public final List<JSONObject> comments = new CopyOnWriteArrayList<JSONObject>();
	}

	private final Backend backend;
	public final List<Post> hearts = new CopyOnWriteArrayList<Post>();
	public final List<Post> notices = new CopyOnWriteArrayList<Post>();
	public final List<Post> requests = new CopyOnWriteArrayList<Post>();
	public final List<Post> secondhand = new CopyOnWriteArrayList<Post>();
	public final List<Post> pets = new CopyOnWriteArrayList<Post>();
	/** News articles by channel id, as the news API lists them. */
	public final Map<String, List<JSONObject>> news = new ConcurrentHashMap<String, List<JSONObject>>();

	CommunityApi(Backend backend) {
		this.backend = backend;
		backend.on("heart/list", r -> list(r, hearts, "heartMsg"));
		backend.on("heart/add", r -> add(r, hearts, "发表成功"));
		backend.on("heart/queryLeaveWord", this::comments);
		backend.on("heart/addLeaveWord", this::addComment);
		backend.on("notice/list", r -> list(r, notices, "noticeMsg"));
		backend.on("request/list", this::requestList);
		backend.on("request/add", r -> add(r, requests, "提交成功"));
		backend.on("secondhand/list", r -> list(r, secondhand, "goodsMsg"));
		backend.on("secondhand/add", r -> add(r, secondhand, "发布成功"));
		backend.on("petinfo/list", r -> list(r, pets, "petInfoMsg"));
		backend.on("petinfo/add", r -> add(r, pets, "发布成功"));
		backend.on("/showapi_open_bus/channel_news/search_news", this::searchNews);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Adds a post (newest first), as the app's send screens do. */
	public Post add(List<Post> list, String locationId, Backend.User user, String theme, String details) {
		Post p = new Post();
		p.id = backend.newId();
		p.locationId = locationId;
		p.userId = user.id;
		p.userName = user.name;
		p.headpic = user.headpic;
		p.theme = theme;
		p.details = details;
		p.time = now();
		list.add(0, p);
		return p;
	}

	/** Adds a news article to a channel. */
	public void addArticle(String channelId, String channelName, String title, String source, String link,
			String... imageUrls) throws Exception {
		JSONArray images = new JSONArray();
		for (String url : imageUrls) {
			images.put(new JSONObject(Map.of("url", url, "height", "120", "width", "160")));
		}
		JSONObject a = new JSONObject(Map.of("title", title, "source", source, "link", link, "desc", title,
				"pubDate", now(), "channelId", channelId, "channelName", channelName));
		a.put("imageurls", images);
		news.computeIfAbsent(channelId, k -> new CopyOnWriteArrayList<JSONObject>()).add(a);
	}

	private Post find(List<Post> list, String id) {
		for (Post p : list) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	private String add(Backend.Request r, List<Post> list, String msg) throws Exception {
		JSONObject c = r.content();
		if (c.optString("theme").trim().isEmpty() || c.optString("details").trim().isEmpty()) {
			return Backend.fail("标题和内容不能为空");
		}
		add(list, c.optString("locationId"), r.user(), c.getString("theme"), c.getString("details"));
		return Backend.ok(msg);
	}

	/** Paged list of a community's posts under the given key, each in the fields the app maps. */
	private String list(Backend.Request r, List<Post> list, String key) throws Exception {
		JSONObject c = r.content();
		List<Post> mine = new ArrayList<Post>();
		for (Post p : list) {
			if (p.locationId.equals(c.optString("locationId"))) {
				mine.add(p);
			}
		}
		return page(r, c, mine, key);
	}

	private String requestList(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		boolean answered = c.optInt("state") == 1;
		List<Post> mine = new ArrayList<Post>();
		for (Post p : requests) {
			if (p.locationId.equals(c.optString("locationId")) && p.userId.equals(c.optString("userId"))
					&& answered == (p.state.equals("3") || p.state.equals("4"))) {
				mine.add(p);
			}
		}
		return page(r, c, mine, "requestMsg");
	}

	private String page(Backend.Request r, JSONObject c, List<Post> posts, String key) throws Exception {
		int start = c.optInt("startRow"), size = c.optInt("pageSize", 10);
		JSONArray rows = new JSONArray();
		for (int i = start; i < posts.size() && i < start + size; i++) {
			Post p = posts.get(i);
			JSONObject o = new JSONObject();
			if (key.equals("heartMsg")) {
				o.put("id", p.id).put("userName", p.userName).put("headpic", p.headpic).put("pictures", p.picture)
						.put("createTime", p.time);
			} else if (key.equals("noticeMsg")) {
				o.put("createTime", p.time);
			} else if (key.equals("requestMsg")) {
				o.put("requestTime", p.time).put("pictures", p.picture).put("state", p.state).put("reply", p.reply);
			} else {
				o.put("id", p.id).put("picturesUrl", p.picture);
			}
			rows.put(o.put("theme", p.theme).put("details", p.details));
		}
		JSONObject out = new JSONObject().put("total", posts.size()).put("startRow", start).put("pageSize", size)
				.put(key, rows);
		return Backend.content(r.user(), out);
	}

	private String comments(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		Post heart = find(hearts, c.optString("heartId"));
		JSONArray rows = new JSONArray();
		if (heart != null) {
			for (JSONObject comment : heart.comments) {
				rows.put(comment);
			}
		}
		return Backend.content(r.user(), new JSONObject().put("total", rows.length()).put("rows", rows));
	}

	private String addComment(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		Post heart = find(hearts, c.optString("heartId"));
		if (heart == null) {
			return Backend.fail("该心声不存在");
		}
		if (c.optString("leaveWord").trim().isEmpty()) {
			return Backend.fail("请输入评论");
		}
		heart.comments.add(new JSONObject().put("userName", r.user().name).put("content", c.getString("leaveWord"))
				.put("createDate", System.currentTimeMillis()));
		return Backend.ok("评论成功");
	}

	private String searchNews(Backend.Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject a : news.getOrDefault(String.valueOf(r.param("channelId")), List.of())) {
			list.put(a);
		}
		JSONObject body = new JSONObject().put("pagebean", new JSONObject().put("allNum", list.length())
				.put("contentlist", list)).put("ret_code", 0);
		return new JSONObject().put("showapi_res_code", 0).put("showapi_res_error", "").put("showapi_res_body", body)
				.toString();
	}
}
