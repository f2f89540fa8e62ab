/*
 * Serializable delivery address that ties a contact name and phone to an estate, building, unit
 * and house, plus the property branch, with the default marker stored as a string.
 */
package com.welbera.entry;

import java.io.Serializable;

public class PaymentAddressEntry implements Serializable{
	private static final long serialVersionUID = 1L;

	public String hmid;
    public String xqid;
    public String xhid;
    public String code;
    public String nickName;
    public String phone;
    public String xqName;
    public String houseNo;
    public String UnitNo;
    public String builde;
    public String wyBranchcode;
    public String wyName;
    public String isDefault;
}
