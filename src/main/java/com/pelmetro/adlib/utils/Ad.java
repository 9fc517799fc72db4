package com.pelmetro.adlib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

public class Ad {
	private String id;
	private String name;
	private String sponsor;
	private Date startDate;
	private Date endDate;
	private String url;
	private String sectionPreview;
	private String roadblockBanner;
	private String preRollBanner;
	private String isDefault;
	
	private String dateFormat = "yyyy-MM-dd";
	
	public Ad(Element element){
		this.id = element.getAttribute("Id");
		this.name = element.getAttribute("Name");
		this.sponsor = element.getAttribute("Sponsor");
		this.isDefault = element.getAttribute("IsDefault");
		this.startDate = string2Date(element.getAttribute("StartDate"));
		this.endDate = string2Date(element.getAttribute("EndDate"));
		this.url = element.getAttribute("url");
		this.sectionPreview = element.getAttribute("SectionPreview");
		this.roadblockBanner = element.getAttribute("RoadblockBanner");
		this.preRollBanner = element.getAttribute("PreRollBanner");
	}
	
	public Ad(Element element, String dateFormat){
		this.dateFormat = dateFormat;
		this.id = element.getAttribute("Id");
		this.name = element.getAttribute("Name");
		this.sponsor = element.getAttribute("Sponsor");
		this.isDefault = element.getAttribute("IsDefault");
		this.startDate = string2Date(element.getAttribute("StartDate"));
		this.endDate = string2Date(element.getAttribute("EndDate"));
		this.url = element.getAttribute("url");
		this.sectionPreview = element.getAttribute("SectionPreview");
		this.roadblockBanner = element.getAttribute("RoadblockBanner");
		this.preRollBanner = element.getAttribute("PreRollBanner");
	}
	
	private Date string2Date(String dateString){
		Date result = null;
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		try {
			result = sdf.parse(dateString);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndData() {
		return endDate;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the isDefault
	 */
	public String getIsDefault() {
		return isDefault;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the preRollBanner
	 */
	public String getPreRollBanner() {
		return preRollBanner;
	}
	/**
	 * @return the roadblockBanner
	 */
	public String getRoadblockBanner() {
		return roadblockBanner;
	}
	/**
	 * @return the sectionPreview
	 */
	public String getSectionPreview() {
		return sectionPreview;
	}
	/**
	 * @return the sponsor
	 */
	public String getSponsor() {
		return sponsor;
	}
	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public void setEndData(Date endDate) {
		this.endDate = endDate;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @param isDefault the isDefault to set
	 */
	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param preRollBanner the preRollBanner to set
	 */
	public void setPreRollBanner(String preRollBanner) {
		this.preRollBanner = preRollBanner;
	}
	/**
	 * @param roadblockBanner the roadblockBanner to set
	 */
	public void setRoadblockBanner(String roadblockBanner) {
		this.roadblockBanner = roadblockBanner;
	}
	/**
	 * @param sectionPreview the sectionPreview to set
	 */
	public void setSectionPreview(String sectionPreview) {
		this.sectionPreview = sectionPreview;
	}
	/**
	 * @param sponsor the sponsor to set
	 */
	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
