/*
 * Serializable record for one product specification, with its prices and unit kept as strings
 * rather than numbers.
 */
package com.welbera.entry;

import java.io.Serializable;

public class NormsEntry implements Serializable {
	public static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String price;
    public String mprice;
    public String proDetails;
    public String unit;
}
