/*
 * Holds an SSO ticket as a mutable map of named attributes plus a flag that marks it as a status
 * ticket. parse copies every entry of a non-empty string map into a new ticket and sets the flag
 * when the map has an "ErrorCode" key. The flag lives outside the map, so toString shows both.
 */
package com.telrara.ias.sso.filter.impl;

import com.telrara.ias.sso.filter.SsoTicket;
import com.telrara.ias.sso.filter.SsoTicketFormatException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class BaseSsoTicket implements SsoTicket {
	/**
	 * getAttributes returns this map itself, so a caller that changes the returned map changes
	 * this ticket.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();
		
	@Override
	public Map<String, Object> getAttributes() {
		return this.attributes;
	}
	@Override
	public void putAllAttributes(Map<String, Object> attributes) {
		this.attributes.putAll(attributes);
	}
	
	@Override
	public void put(String attrName, Object data) {
		this.attributes.put(attrName, data);
	}
	
	public Object getAttribute(String attrName){
		return this.attributes.get(attrName);
	}
	
	public static SsoTicket parse(Map<String, String> mapTicket) throws SsoTicketFormatException{
		if(MapUtils.isEmpty(mapTicket)){
			throw new SsoTicketFormatException("empty MapTicket");
		}
		SsoTicket ssoTicket = new BaseSsoTicket();
		
		
		// The ErrorCode entry only sets the flag; it is still copied into the attributes with
		// every other key by the loop below.
		if(mapTicket.containsKey("ErrorCode") ){
			ssoTicket.setStatusTicket(true);
		}
		
		for (String key : mapTicket.keySet()) {
			ssoTicket.put(key, mapTicket.get(key));
		}
		
		return ssoTicket;
	}
  
	private boolean statusTicket = false;
	@Override
	public boolean isStatusTicket() {
		return this.statusTicket;
	}
	@Override
	public void setStatusTicket(boolean isStatusTicket) {
		this.statusTicket = isStatusTicket;
	}
	@Override
	public String toString() {
		return "BaseSsoTicket [attributes=" + attributes
				+ ", isStatusTicket=" + statusTicket + "]";
	}
	
}
