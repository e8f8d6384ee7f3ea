/*
 * Static string helpers used in place of some String and URL library calls: literal substring and
 * character replacement, splitting on one character, host extraction from URLs, prefix and suffix
 * adjustment, and blank checks. Each method stands alone with no shared state. Most of them return
 * the input or a neutral value (false, an empty list, an empty string) instead of throwing on null
 * or malformed input.
 */
package com.ixnodor.agent.app.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 字符串替换
	 * @param str 目标字符串
	 * @param find 目标子串
	 * @param afterStr 目标子串的对应的替换串
	 * @return 替换完后的字符串
	 */
	public static String replace(String str, String find, String afterStr)
	{
		if(str == null || afterStr == null || find == null) return str;
		int findIndex = str.indexOf(find);
		//未找到该字符串则
		if (findIndex < 0) {
			return str;
		}
		// replaceStr holds the finished output, and replaceBuffer is a sliding window of at most
		// find.length() characters. For example, "aab" with find "ab" fills the window with "aa",
		// which does not match, so the first 'a' moves to the output; the window then becomes
		// "ab", which matches and is replaced.
		StringBuilder replaceStr = new StringBuilder();
		StringBuilder replaceBuffer = new StringBuilder();
		int findLength = find.length();
		for (int i = 0; i < str.length(); i++) {
			replaceBuffer.append(str.charAt(i));
			//扫描到最小的可能匹配
			if(replaceBuffer.length() == findLength){
				if(replaceBuffer.toString().equals(find)) {
					//匹配到，将replaceBuffer替换为afterStr
					replaceStr.append(afterStr);
					replaceBuffer.delete(0, replaceBuffer.length());
				}else{
					//未匹配到，将replaceBuffer头部的一个字符取出，放入replaceStr
					replaceStr.append(replaceBuffer.charAt(0));
					replaceBuffer.delete(0, 1);
				}
			}
		}
		// Flushes leftover characters shorter than find. An empty find never fills the window, so
		// all of str comes back unchanged here.
		replaceStr.append(replaceBuffer);
		return replaceStr.toString();
	}
	
	/**
	 * 字符串替换
	 * @param str 目标字符串
	 * @param find 目标字符
	 * @param afterStr 目标字符的对应的替换串
	 * @return 替换完后的字符串
	 */
	public static String replace(String str, char find, String afterStr)
	{
		if(str == null || afterStr == null) return str;
		int findIndex = str.indexOf(String.valueOf(find));
		//未找到该字符串则
		if (findIndex < 0) {
			return str;
		}
		StringBuilder replaceStr = new StringBuilder();
		
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if(c == find){
				//匹配到，将该字符替换为afterStr
				replaceStr.append(afterStr);
			}else{
				replaceStr.append(c);
			}
		}
		return replaceStr.toString();
	}
	
	/**
	 * 字符串分割
	 * @param find 分割字符
	 * @param str 目标字符串
	 * @return 分割后的字符串集合
	 */
	public static List<String> split(char find, String str)
	{
		// Runs of separators, and separators at either end, produce no empty items: split(',',
		// ",a,,b,") gives [a, b]. A null str gives an empty list.
		List<String> ret = new ArrayList<String>();
		if(str == null)
			return ret;
		StringBuilder buff = new StringBuilder();
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if(c == find) {
				if(buff.length() > 0) {
					ret.add(buff.toString());
					buff.delete(0, buff.length());
				}
			}else{
				buff.append(c);
			}
		}
		if(buff.length() > 0) {
			ret.add(buff.toString());
		}
		return ret;
	}
	
	/**
	 * 获取唯一值
	 * @return
	 */
	public static String getUniqueID(){
		return UUID.randomUUID().toString();
	}
	
	/**
	 * 判定url对应的域名是否包含值
	 * @param url url地址
	 * @param domainContent 待比较的内容
	 * @return
	 */
	public static boolean hasDomain(String url, String domainContent){
		boolean ret = false;
		try{
			// A malformed URL or a null domainContent ends up in the catch block, so the result
			// stays false.
			URL u = new URL(url);
			ret = u.getHost().contains(domainContent);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 获取url的域名
	 * @param url url地址
	 * @return 域名
	 */
	public static String getDomain(String url){
		// If the URL cannot be parsed, the input string is returned as given.
		String ret = url;
		try{
			URL u = new URL(url);
			ret = u.getHost();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 解析url的域名
	 * @param url_domain url
	 * @return 服务器名称或域名
	 */
	public static String parseUrlDomain(String url_domain){
		String domain = "";
		if(url_domain != null){
			// A scheme is prepended only so that the "://" anchor in the pattern below also
			// matches bare hosts.
			if(!url_domain.toLowerCase().startsWith("http://") && !url_domain.toLowerCase().startsWith("https://")){
				url_domain = "http://" + url_domain;
			}

			Pattern pattern = Pattern.compile("://[^/]+");
			Matcher matcher = pattern.matcher(url_domain);
			if(matcher.find()){
				domain = matcher.group();
				// Drops the leading "://" and keeps everything up to the first '/'. A port stays,
				// and any query is cut off next. For example, "host:8080?q=1" becomes "host:8080".
				domain = domain.substring(3);
			}

			if(domain.trim().indexOf("?") > -1){
				domain = domain.substring(0, domain.indexOf("?"));
			}
		}
		return domain;
	}
	
	/**
	 * time是否是时间戳
	 * @param time 毫秒
	 * @return 是否为时间戳
	 */
	public static boolean isTimestamp(long time){
		boolean ret = false;
		try{
			// Only checks the length of the decimal form: any value with exactly 13 characters,
			// such as 1234567890123, counts.
			if((time + "").length() == 13){
				ret = true;
			}
		}
		catch (Exception e){}
		return ret;
	}

	/**
	 * 判断字符串是否为空或者只有空格
	 * @param str 字符串
	 * @return
	 */
	public static boolean isEmpty(String str){
		if(str == null) return true;
		if(str.equals("")) return true;
		if(str.trim().equals("")) return true;
		return false;
	}


	/**
	 * 如果source结尾为endStr，则消减endStr
	 * @param source
	 * @param endStr
	 * @return
	 */
	public static String substringReduce(String source,String endStr){
		if(source == null) return source;
		try{
			// A null endStr throws inside the try, so source comes back unchanged.
			if(source.endsWith(endStr)){
				source = source.substring(0,source.length()-endStr.length());
			}
		}catch (Exception e){
		}
		return source;
	}

	/**
	 * 如果source不是以beginStr开头，则添加beginStr
	 * @param source
	 * @param beginStr
	 * @return
	 */
	public static String substringAdd(String source,String beginStr){
		if(source == null) return source;
		try{
			// A null beginStr throws inside the try, so source comes back unchanged.
			if(!source.startsWith(beginStr)){
				source = beginStr+source;
			}
		}catch (Exception e){

		}
		return source;
	}

    /**
     * 去除所有空白字符（含换行、回车符、制表符）
     * @param array
     * @return
     */
    public static String replace(String array){
        if(array == null || Objects.equals(array,""))  return "";
        // The \s* alternative already removes every whitespace run, so tabs and line breaks are
        // stripped as well.
        Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
        Matcher matcher = pattern.matcher(array);
        return matcher.replaceAll("");
    }

}
