/*
 * Represents one monitored device: name, address and credentials bound as XML attributes, plus a
 * runtime status and a sorted list of job states. The status request and response hooks track
 * missed replies and reset the status and jobs after two unanswered intervals. Static helpers turn
 * numeric states 1 to 3 into text and colours, with any other value treated as unknown, and pick
 * the worse of two states by the larger number. After unmarshalling, the device registers itself
 * as the parent Config's sources.
 */
package de.cyridex.smartvisu.data;

import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.OptionsHandler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "device")
@XmlAccessorType( value = XmlAccessType.NONE)
public class SmartCheck {
	/**
	 * Time counted since the last response, in the units of the update-interval option, and not
	 * persisted.
	 */
	private long timeSinceLastResponse=0;
	@XmlAttribute
	private int id;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String ip;

	@XmlAttribute
	private String username;

	@XmlAttribute
	private String userpass;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpass() {
		return userpass;
	}

	public void setUserpass(String userpass) {
		this.userpass = userpass;
	}
	
	/**
	 * Example with an interval of 60: the first unanswered request brings the count to 60, and the
	 * second brings it to 120, which is at least 2 * 60, so the status and job list reset. A
	 * response in between resets the count to 0.
	 */
	public void onSendStatusRequest(){
		long interval=OptionsHandler.getInstance().getOptions().getUpdateInterval();
		timeSinceLastResponse += interval;
		if(timeSinceLastResponse >= 2*interval){
			// no response for two intervals: reset status and job states
			setStatus(0);
			setJobStates(new ArrayList<JobStatus>());
		}
	}
	
	public void onGetStatusResponse(){
		timeSinceLastResponse=0;
	}

	/**
	 * 0 is outside the known states 1 to 3, so it shows as the unknown text and light gray.
	 */
	private int status = 0;
	private List<JobStatus> jobStates = new ArrayList<JobStatus>();

	public SmartCheck(String pName, String pIp) {
		this();
		this.name = pName;
		this.ip = pIp;
	}

	public SmartCheck(String pName, String pIp, int pStatus) {
		this(pName, pIp);
		this.status = pStatus;
	}

	/**
	 * Sorts the system-alarm-state job ahead of all others, then the rest by case-insensitive
	 * display name, with null names placed last.
	 */
	static class JobStatusComparator implements Comparator<JobStatus> {
		@Override
		public int compare(JobStatus a, JobStatus b) {
			final String alwaysFirst = "$translate(\"measurement_job_system_alarm_state\")";
			if (alwaysFirst.equals(a.getInternalName())) return -1;
			if (alwaysFirst.equals(b.getInternalName())) return 1;
			final String nameA = a.getName();
			final String nameB = b.getName();
			if (nameA == null) return nameB == null ? 0 : 1;
			if (nameB == null) return -1;
			return nameA.toLowerCase().compareTo(nameB.toLowerCase());
		}
	}

	public void setId(int i) {
		this.id = i;
	}

	public void setName(String s) {
		this.name = s;
	}

	public void setIP(String s) {
		this.ip = s;
	}

	public void setStatus(int i) {
		this.status = i;
	}

	/**
	 * Copies the list without the trigger-validator jobs, sorts the copy and stores it; the
	 * caller's list is left unchanged.
	 */
	public void setJobStates(List<JobStatus> jobStates) {
		List<JobStatus> sortedJobStates = new ArrayList<JobStatus>();
		for (JobStatus jobState : jobStates) {
			final String filterMe = "$translate(\"measurement_job_trigger_validator\")";
			if (!filterMe.equals(jobState.getInternalName())) {
				sortedJobStates.add(jobState);
			}
		}
		Collections.sort(sortedJobStates, new JobStatusComparator());
		this.jobStates = sortedJobStates;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getIP() {
		return this.ip;
	}
	
	public String getNormalizedIP(){
		return Tools.getNormalizedIP(ip);
	}

	public int getStatus() {
		return this.status;
	}

	public int getStatus(int recLimit) {
		return this.status;
	}

	public List<JobStatus> getJobStates() {
		return this.jobStates;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Used by XML binding as the no-argument constructor and by the public constructors; it needs
	 * OptionsHandler's options loaded, because it copies the standard user and password from them.
	 */
	private SmartCheck() {
		Options options = OptionsHandler.getInstance().getOptions();
		username = options.getStandardUser();
		userpass = options.getStandardPassword();
	}

	public static String getStateString(int state){
		switch(state){
			case 1: return Tools.loadText( "smartcheck.state.no_alarm");
			case 2: return Tools.loadText( "smartcheck.state.pre_alarm");
			case 3: return Tools.loadText( "smartcheck.state.main_alarm");
		}
		
		return Tools.loadText( "smartcheck.state.unknown");
	}
	
	/**
	 * States rank by number, so the higher value is the worse one.
	 */
	public static int getWorseState(int a, int b){
		return Math.max(a, b);
	}
	
	/**
	 * Starts at 0, so an empty list returns 0 (unknown) and any state from 1 to 3 outranks it.
	 */
	public static int getWorstState(List<Integer> states){
		int result=0;
		
		for(int state : states){
			result=getWorseState(result, state);
		}
		
		return result;
	}
	
	public static Color getStateColor(int state){
		switch(state){
			case 1: return Color.green;
			case 2: return Color.orange;
			case 3: return Color.red;
		}
		
		return Color.lightGray;
	}

	/**
	 * XML binding callback: the parent is cast to Config, and any other parent type throws
	 * ClassCastException. The Config's sources are then set to a new list that holds only this
	 * device.
	 */
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent){
		Config conf = ((Config) parent);
		LinkedList<SmartCheck> smcList = new LinkedList<SmartCheck>(); 
		smcList.add(this);
		conf.setSources(smcList);
	}
}
