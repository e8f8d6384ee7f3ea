/*
 * Gathers one upload payload: scalar fields that describe the device, the app and the account,
 * plus one list per record category holding records that are already serialized. Callers fill the
 * scalars through setters and pass each record string to addList with its type key, which sends it
 * to the matching list. Crash records may be rewritten on the way in, and that branch also
 * overwrites version. toString then joins everything into one JSON text: a basic_infos object
 * followed by one keyed entry per category. The BaseBean hooks return neutral values, so this bean
 * has no effective time, collect type or time correction of its own.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Most fields are written under their own names in toString; packageName is written as
 * package_name, and each list is written under its *_infos key.
 */
public class MBasicBean extends BaseBean{

    /**
     * Default for sdk_v, so every bean reports this value unless setSdk_v replaces it.
     */
    public static final String SDK_VER = "2.2.0";

    //app的key
    private String app_key;
    //应用版本
    private String version;
    //分辨率
    private String resolution;
    //唯一标识
    private String uid;
    //cpu占用率
    private long cpu_used;
    //cpu型号
    private String cpu_model;
    //cpu架构
    private String cpu_arch="";
    //屏幕方向
    private int orientation;
    //已用内存
    private long mem_used=0;
    //空闲内存
    private long mem_free=0;
    //os
    private String os="Android";
    //os枚举值
    private int os_enum=2;
    //branch
    private String branch;
    //设备名
    private String device_name;
    //版本
    private String device_version;
    //包名
    private String packageName;
    //SDK版本
    private String sdk_v=SDK_VER;
    //运营商
    private String operator;
    //渠道
    private String channel;
    //设备类型
    private int device_type;
    //根路径权限
    private int root;
    //电量
    private int dump_energy;
    //剩余空间
    private long  useful_space;
    /**
     * Starts false and is written as is_tracking inside basic_infos.
     */
    private boolean is_tracking=false;
    //是否新用户
    private int is_new;
    /**
     * Starts as an empty string, so toString still has a value to write when no setter has run.
     */
    private String dev_val="";
    //账户id
    private long account_id;
    //授权码
    private String access;
    //用户自定义id
    private String vip_id="";
    //mac地址
    private String mac_addr="";
    //当前时间戳
    private long current_time;

    /**
     * Each list keeps record strings in the order addList received them, and duplicates are kept;
     * lists start empty so toString works before any record arrives.
     */
    private List<String> sessions=new ArrayList<>();
    private List<String> requests=new ArrayList<>();
    private List<String> viewController=new ArrayList<>();
    private List<String> thread_breakdowns=new ArrayList<>();
    private List<String> startups=new ArrayList<>();
    private List<String> events=new ArrayList<>();
    private List<String> interaction=new ArrayList<>();
    private List<String> fragment=new ArrayList<>();
    private List<String> socket=new ArrayList<>();
    private List<String> anr=new ArrayList<>();
    private List<String> webview_resource=new ArrayList<>();
    private List<String> webview_ajax=new ArrayList<>();


    public String getApp_key() {
        return app_key;
    }
    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }
    public String getResolution() {
        return resolution;
    }
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public long getCpu_used() {
        return cpu_used;
    }
    public void setCpu_used(long cpu_used) {
        this.cpu_used = cpu_used;
    }
    public int getDevice_type() {
        return device_type;
    }
    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }
    public int getRoot() {
        return root;
    }
    public void setRoot(int root) {
        this.root = root;
    }

    public int getDump_energy() {
        return dump_energy;
    }
    public void setDump_energy(int dump_energy) {
        this.dump_energy = dump_energy;
    }
    public long getUseful_space() {
        return useful_space;
    }
    public void setUseful_space(long useful_space) {
        this.useful_space = useful_space;
    }
    public String getCpu_model() {
        return cpu_model;
    }
    public void setCpu_model(String cpu_model) {
        this.cpu_model = cpu_model;
    }
    public String getCpu_arch() {
        return cpu_arch;
    }
    public void setCpu_arch(String cpu_arch) {
        this.cpu_arch = cpu_arch;
    }
    public int getOrientation() {
        return orientation;
    }
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
    public long getMem_used() {
        return mem_used;
    }
    public void setMem_used(long mem_used) {
        this.mem_used = mem_used;
    }
    public long getMem_free() {
        return mem_free;
    }
    public void setMem_free(long mem_free) {
        this.mem_free = mem_free;
    }
    public String getOs() {
        return os;
    }
    public void setOs(String os) {
        this.os = os;
    }
    public int getOs_enum() {
        return os_enum;
    }
    public void setOs_enum(int os_enum) {
        this.os_enum = os_enum;
    }
    public String getBranch() {
        return branch;
    }
    public void setBranch(String branch) {
        this.branch = branch;
    }
    public String getDevice_name() {
        return device_name;
    }
    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }
    public String getDevice_version() {
        return device_version;
    }
    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }
    public String getVersion() {
        return version;
    }
    /**
     * The crash branch of addList also assigns version directly, so whichever runs last decides
     * the reported value.
     */
    public void setVersion(String res) {
        this.version = res;
    }
    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String res) {
        this.packageName = res;
    }
    public String getSdk_v() {
        return sdk_v;
    }
    public void setSdk_v(String sdk_v) {
        this.sdk_v = sdk_v;
    }
    public boolean isIs_tracking() {
        return is_tracking;
    }
    public void setIs_tracking(boolean is_tracking) {
        this.is_tracking = is_tracking;
    }
    public String getOperator() {
        return operator;
    }
    public void setOperator(String res) {
        this.operator = res;
    }
    public int getIs_new() {
        return is_new;
    }
    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }
    public long getCurrent_time() {
        return current_time;
    }
    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }
    public long getAccount_id() {
        return account_id;
    }
    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }
    public String getAccess() {
        return access;
    }
    public void setAccess(String access) {
        this.access = access;
    }



    public String getChannel() {
        return channel;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }
    public String getDev_val() {
        return dev_val;
    }
    public void setDev_val(String dev_val) {
        this.dev_val = dev_val;
    }
    public String getMac_addr() {
        return mac_addr;
    }
    public void setMac_addr(String mac_addr) {
        this.mac_addr = mac_addr;
    }
    public String getVip_id() {
        return vip_id;
    }
    public void setVip_id(String vip_id) {
        this.vip_id = vip_id;
    }
    /**
     * Appends to the lists of the bean passed in, not necessarily this one. Types match by exact
     * string; an unknown type is dropped without error, and a null type throws
     * NullPointerException from equals. Both crash records and custom exceptions land in
     * thread_breakdowns.
     */
    public void addList(MBasicBean bean,String bean_type,String data){
        if(bean_type.equals("request_infos")){
            bean.requests.add(data);
        }else if(bean_type.equals("session_infos")){
            bean.sessions.add(data);
        }else if(bean_type.equals(MCrashBean.jsonPropName)){
            try {
                // Throws for text that is not a JSON object; the catch below then stores the raw
                // string unchanged.
                JSONObject jo = new JSONObject(data);
                // The fallback from DeviceUtil applies when the record has no crash_app_version
                // key, and each crash added replaces the earlier value.
                bean.version = jo.optString("crash_app_version", DeviceUtil.getAppVersion());
                // A non-null result from CWUtil replaces the record; a null result keeps the
                // original text.
                String reset_data = CWUtil.getResetCrash(jo);
                if (reset_data != null) {
                    bean.thread_breakdowns.add(reset_data);
                } else {
                    bean.thread_breakdowns.add(data);
                }
            }catch (Exception ex){
                bean.thread_breakdowns.add(data);
            }
        }
        else if(bean_type.equals(MCustomExpBean.jsonPropName)){
            // Custom exceptions travel with the crashes, under "crash_infos".
            bean.thread_breakdowns.add(data);
        }
        else if(bean_type.equals("view_infos")){
            bean.viewController.add(data);
        }else if(bean_type.equals("nest_fragment_tracking")){
            bean.fragment.add(data);
        }else if(bean_type.equals("startup_infos")){
            bean.startups.add(data);
        }else if(bean_type.equals("event_infos")){
            bean.events.add(data);
        }else if(bean_type.equals("interactive_infos")){
            bean.interaction.add(data);
        }else if(bean_type.equals("socket_infos")){
            bean.socket.add(data);
        }else if(bean_type.equals("anr_infos")){
            bean.anr.add(data);
        }else if(bean_type.equals("webview_infos")){
            bean.webview_resource.add(data);
        } else if(bean_type.equals("ajax_infos")) {
            bean.webview_ajax.add(data);
        }
    }

    /**
     * Builds the payload as {"basic_infos":{...},"startup_infos":...,...,"ajax_infos":...}; list
     * entries come from the stored strings and are not parsed again here.
     */
    @Override
    public String toString() {

        StringBuilder data = new StringBuilder();
        data.append("{");
        // Opens the nested basic_infos object that holds every scalar field.
        data.append("\"").append("basic_infos").append("\"").append(":").append("{");

        // Every entry except the last in a group uses parseToStringAndMark and the last uses
        // parseToString; a field added at the end must keep that pattern.
        data.append(parseToStringAndMark("access", access));
        data.append(parseToStringAndMark("app_key", app_key));
        data.append(parseToStringAndMark("uid", uid));
        data.append(parseToStringAndMark("cpu_used", cpu_used));
        data.append(parseToStringAndMark("mem_used", mem_used));
        data.append(parseToStringAndMark("mem_free", mem_free));
        data.append(parseToStringAndMark("root", root));
        data.append(parseToStringAndMark("dev_val", dev_val));
        data.append(parseToStringAndMark("orientation", orientation));
        data.append(parseToStringAndMark("device_type", device_type));
        data.append(parseToStringAndMark("dump_energy", dump_energy));
        data.append(parseToStringAndMark("useful_space", useful_space));
        data.append(parseToStringAndMark("cpu_model", cpu_model));
        data.append(parseToStringAndMark("cpu_arch", cpu_arch));
        data.append(parseToStringAndMark("os", os));
        data.append(parseToStringAndMark("branch", branch));
        data.append(parseToStringAndMark("device_name", device_name));
        data.append(parseToStringAndMark("device_version", device_version));
        data.append(parseToStringAndMark("version", version));
        data.append(parseToStringAndMark("package_name", packageName));
        data.append(parseToStringAndMark("sdk_v", sdk_v));
        data.append(parseToStringAndMark("operator", operator));
        data.append(parseToStringAndMark("resolution", resolution));
        data.append(parseToStringAndMark("is_tracking",is_tracking));
        data.append(parseToStringAndMark("channel", channel));
        data.append(parseToStringAndMark("is_new",is_new));
        data.append(parseToStringAndMark("os_enum",os_enum));
        data.append(parseToStringAndMark("current_time",current_time));
        data.append(parseToStringAndMark("vip_id", vip_id));
        // account_id closes basic_infos, and the "}," that follows separates it from the first
        // category entry.
        data.append(parseToString("account_id",account_id)).append("},");

        data.append(parseToStringAndMark("startup_infos",startups));
        data.append(parseToStringAndMark("session_infos",sessions));
        data.append(parseToStringAndMark("event_infos",events));
        data.append(parseToStringAndMark("request_infos",requests));
        data.append(parseToStringAndMark("view_infos",viewController));
        // The crash_infos key holds thread_breakdowns, the list that addList fills for both crash
        // and custom exception records.
        data.append(parseToStringAndMark("crash_infos",thread_breakdowns));
        data.append(parseToStringAndMark("interactive_infos",interaction));
        data.append(parseToStringAndMark("socket_infos",socket));
        data.append(parseToStringAndMark("anr_infos",anr));
        data.append(parseToStringAndMark("webview_infos",webview_resource));
        // ajax_infos comes last, so it uses parseToString before the outer brace closes.
        data.append(parseToString("ajax_infos",webview_ajax));

        data.append("}");
        return data.toString();
    }

    /**
     * Returns an empty mark, unlike MCrashBean, which names the crash kind.
     */
    @Override
    public String getLogMark() {
        return "";
    }

    @Override
    public String getBeanProName() {
        return "";
    }

    /**
     * Returns 0, while MCrashBean returns 1.
     */
    @Override
    public int getCollectType() {
        return 0;
    }

    /**
     * Returns 0, so this bean gives no effective time to code that reads it.
     */
    @Override
    public long getEffectiveTime() {
        return 0;
    }

    /**
     * Does nothing, so current_time is never shifted by time correction.
     */
    @Override
    public void correctTime(boolean isCurTime,long differTime) {

    }
}
