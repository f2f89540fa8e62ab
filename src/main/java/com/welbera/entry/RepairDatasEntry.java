/*
 * A Serializable holder of four strings, name, value, url and classification, so a category can be
 * passed to another screen as it arrived.
 */
package com.welbera.entry;

import java.io.Serializable;

/**
 * One category of the property services (repair, help or life payment). value is the baseType;
 * classification is 1 repair, 2 help, 3 life payment.
 */
public class RepairDatasEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;
	private String url;
	/**
	 * Held as text, so compare it with "1", "2" or "3", not with numbers.
	 */
	private String classification;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getClassification() { return classification; }
	public void setClassification(String classification) { this.classification = classification; }
}
