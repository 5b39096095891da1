package com.norrifen.fallah.models;

/**
 * call history entity instance with call extras columns
 *
 */
public class RecentCall {
	
	private SimpleContact simpleContact;
	/**
	 * Stored exactly as given; no unit or range is checked here.
	 */
	private long date;
	
	/**
	 * Leaves simpleContact null until setSimpleContact is called.
	 */
	public RecentCall() { }

	public RecentCall(SimpleContact simpleContact, long date) {
		super();
		this.simpleContact = simpleContact;
		this.date = date;
	}

	/**
	 * full arguments constructor
	 * 
	 * @param name
	 * @param phoneNumber
	 * @param photoUri
	 * @param type
	 * @param date
	 */
	public RecentCall(String name, String phoneNumber, String photoUri, int type, 
			long date) {
		// Always wraps the fields in a new SimpleContact; type is passed through unchanged.
		this.simpleContact = new SimpleContact(name, phoneNumber, photoUri, type);
		this.date = date;
	}

	public SimpleContact getSimpleContact() {
		return simpleContact;
	}

	public void setSimpleContact(SimpleContact simpleContact) {
		this.simpleContact = simpleContact;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	
}
