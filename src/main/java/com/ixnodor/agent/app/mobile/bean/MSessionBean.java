/*
 * Records one session's start time, end time and duration, and renders them with the session id
 * and current user info id as a "session_infos" record of collect type 0. startMilli is stamped at
 * construction and endMilli starts at 0. A zero in either marks a start-only or end-only record,
 * which getLogMark uses for its label and getEffectiveTime uses to pick the timestamp. correctTime
 * shifts only timestamps above zero, so the zero markers stay zero.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.util.IxnodorTimer;

public class MSessionBean extends BaseBean {
	
	private int is_setup = 0;
	private long startMilli = IxnodorTimer.getIxnodorTimeMilli();
	private long endMilli = 0;
	private long duration = 0;
	public static final String SESSION_ID = "ses_id";
	private String session_id="";

	public int getIs_setup() {
		return is_setup;
	}

	public void setIs_setup(int setUp) {
		this.is_setup = setUp;
	}

	public long getStartMilli() {
		return startMilli;
	}

	public void setStartMilli(long startMilli) {
		this.startMilli = startMilli;
	}

	public long getEndMilli() {
		return endMilli;
	}

	public void setEndMilli(long endMilli) {
		this.endMilli = endMilli;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	
	@Override
	public long getEffectiveTime(){
		// When startMilli has been set to 0, endMilli is the effective time; if both are 0 the
		// result is 0.
		if (startMilli != 0) {
			return startMilli;
		}
		else{
			return endMilli;
		}
	}
	
	@Override
	public String getLogMark() {
		// startMilli is tested first, so a bean with both timestamps at 0 is labelled Session End
		// Data; only when both are nonzero does it fall through to Session Data.
		if (startMilli == 0) {
			return "Session End Data";
		}
		else if(endMilli == 0){
			return "Session Start Data";
		}
		return "Session Data";
	}
	
    @Override
    public void correctTime(boolean is_create,long diffMilli){
        if (is_create) {
            if (startMilli > 0) {
                this.startMilli = this.startMilli - diffMilli;
            }
            if (endMilli > 0) {
                this.endMilli = this.endMilli - diffMilli;
            }
        }
        return ;
    }

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append('{');
		b.append(parseToStringAndMark(SESSION_ID, session_id));
		b.append(parseToStringAndMark("st", startMilli));
		b.append(parseToStringAndMark("et", endMilli));
        b.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        b.append(parseToString("duration", duration));
		b.append('}');
		return b.toString();
	}
	public static final String jsonPropName = "session_infos";
	@Override
	public String getBeanProName() {
		return jsonPropName;
	}

	@Override
	public int getCollectType() {
		return 0;
	}

}
