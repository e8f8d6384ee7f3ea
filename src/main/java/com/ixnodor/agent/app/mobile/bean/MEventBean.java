/*
 * Records one event and turns it into a JSON object string under the "event_infos" property, with
 * collect type 7. The timestamp is taken when the bean is constructed and can be shifted by
 * correctTime. Setting target_name also pushes the name into ViewManager, so that setter changes
 * static view state as well as this bean. toString writes the stored fields in a fixed order,
 * filling the session id from SessionProcessor when none was set and the user id from
 * UserInfoSendWorker at the time of the call.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.JsonSpread;

public class MEventBean extends BaseBean {
	public static final String jsonPropName = "event_infos";

	/**
	 * Set at construction from IxnodorTimer, so the recorded time is when the bean was created
	 * unless setTimestamp overrides it.
	 */
	private long timestamp = IxnodorTimer.getIxnodorTimeMilli();
	private String event_type = "";
	private String target_name = "";
	private String sender_name = "";
	private String action_name = "";
	private String action_title = "";
	private String superview_name = "";
	private String extra_info = "";
	private String event_tag = "";
	private String link_url = "";
	/**
	 * Starts as null, not "", because toString falls back to the live session id only on null; an
	 * empty string set explicitly is written out as empty.
	 */
	private String session_id = null;
	private String event_id = "";
	private String view_id = "";
	private String page_id = "";
	private String web_url = "";
	private String event_encoder = "";

	public String getEvent_encoder() {
		return event_encoder;
	}

	public void setEvent_encoder(String event_encoder) {
		this.event_encoder = event_encoder;
	}


	/**
	 * 获得timestamp
	 *
	 * @return
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 设置timestamp
	 *
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 获得event_type
	 *
	 * @return
	 */
	public String getEvent_type() {
		return event_type;
	}

	/**
	 * 设置event_type
	 *
	 * @param event_type
	 */
	public void setEvent_type(String event_type) {
		this.event_type = event_type;
	}

	/**
	 * 获得target_name
	 *
	 * @return
	 */
	public String getTarget_name() {
		return target_name;
	}

	/**
	 * 设置target_name
	 *
	 * @param target_name
	 */
	public void setTarget_name(String target_name) {
		this.target_name = target_name;
		// Side effect beyond this bean: ViewManager is handed the same name on every call, so
		// calling this setter changes static view state and not just this record.
		ViewManager.setEventViewName(target_name);
	}

	/**
	 * 获得sender_name
	 *
	 * @return
	 */
	public String getSender_name() {
		return sender_name;
	}

	/**
	 * 设置sender_name
	 *
	 * @param sender_name
	 */
	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	/**
	 * 获得action_name
	 *
	 * @return
	 */
	public String getAction_name() {
		return action_name;
	}

	/**
	 * 设置action_name
	 *
	 * @param action_name
	 */
	public void setAction_name(String action_name) {
		this.action_name = action_name;
	}

	/**
	 * 获得action_title
	 *
	 * @return
	 */
	public String getAction_title() {
		return action_title;
	}

	/**
	 * 设置action_title
	 *
	 * @param action_title
	 */
	public void setAction_title(String action_title) {
		this.action_title = action_title;
	}

	/**
	 * 获得superview_name
	 *
	 * @return
	 */
	public String getSuperview_name() {
		return superview_name;
	}

	/**
	 * 设置superview_name
	 *
	 * @param superview_name
	 */
	public void setSuperview_name(String superview_name) {
		this.superview_name = superview_name;
	}

	/**
	 * 获得extra_info
	 *
	 * @return
	 */
	public String getExtra_info() {
		return extra_info;
	}

	/**
	 * 设置extra_info
	 *
	 * @param extra_info
	 */
	public void setExtra_info(String extra_info) {
		this.extra_info = extra_info;
	}

	/**
	 * 获得event_tag
	 *
	 * @return
	 */
	public String getEvent_tag() {
		return event_tag;
	}

	/**
	 * 设置event_tag
	 *
	 * @param event_tag
	 */
	public void setEvent_tag(String event_tag) {
		this.event_tag = event_tag;
	}

	/**
	 * 获得link_url
	 *
	 * @return
	 */
	public String getLink_url() {
		return link_url;
	}

	/**
	 * 设置link_url
	 *
	 * @param link_url
	 */
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	/**
	 * 获得session_id
	 *
	 * @return
	 */
	public String getSession_id() {
		return session_id;
	}

	/**
	 * 设置session_id
	 *
	 * @param session_id
	 */
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	/**
	 * 获得event_id
	 *
	 * @return
	 */
	public String getEvent_id() {
		return event_id;
	}

	/**
	 * 设置event_id
	 *
	 * @param event_id
	 */
	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public String getView_id() {
		return view_id;
	}

	public void setView_id(String view_id) {
		this.view_id = view_id;
	}

	public String getPage_id() {
		return page_id;
	}

	public void setPage_id(String page_id) {
		this.page_id = page_id;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	@Override
	public long getEffectiveTime() {
		return timestamp;
	}

	@Override
	public void correctTime(boolean isDelta, long delTime) {
		if (isDelta) {
			// Only timestamp is shifted, and only when isDelta is true; for example timestamp
			// 20000 with delTime 1500 becomes 18500.
			this.timestamp = timestamp - delTime;
		}
	}

	@Override
	public String toString() {
		// Output keys follow the append order below, with ses_id fourth. Only web_url, the last
		// entry, goes through parseToString, so new keys belong before it.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(parseToStringAndMark("timestamp", timestamp));
		sb.append(parseToStringAndMark("event_type", event_type));
		sb.append(parseToStringAndMark("target_name", target_name));
		if (session_id != null) {
			sb.append(parseToStringAndMark("ses_id", session_id));
		} else {
			// The fallback reads the session active when toString runs, which can differ from the
			// one active when the bean was built.
			sb.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}
		sb.append(parseToStringAndMark("sender_name", sender_name));
		sb.append(parseToStringAndMark("action_name", action_name));
		sb.append(parseToStringAndMark("action_title", action_title));
		sb.append(parseToStringAndMark("superview_name", superview_name));
		// Apart from web_url, strings such as extra_info and link_url are written without
		// JsonSpread.escape, so they go in exactly as stored.
		sb.append(parseToStringAndMark("extra_info", extra_info));
		sb.append(parseToStringAndMark("link_url", link_url));
		sb.append(parseToStringAndMark("event_tag", event_tag));
		sb.append(parseToStringAndMark("event_id", event_id));
		sb.append(parseToStringAndMark("event_encoder", event_encoder));
		sb.append(parseToStringAndMark("view_id", view_id));
		sb.append(parseToStringAndMark("page_id", page_id));
		sb.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
		// web_url alone is escaped, and a null value is written as an empty string instead.
		sb.append(parseToString("web_url", web_url == null ? "" : JsonSpread.escape(web_url)));
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String getBeanProName() {
		return jsonPropName;
	}

	@Override
	public int getCollectType() {
		// Fixed collect type 7 for event records, next to 6 for MFragmentBean and 0 for
		// MCustomExpBean.
		return 7;
	}

	@Override
	public String getLogMark() {
		return "Event Data";
	}

}
