package com.norrifen.fallah.models;

/**
 * A contact as a call is made to it: name, number, photo and whether it is a Fallah contact.
 */
public class SimpleContact {

	private String name;
	private String phoneNumber;
	private String photoUri;
	private int contactType;

	/**
	 * All fields are set once here and have no setters, so a contact does not change after it is
	 * made.
	 */
	public SimpleContact(String name, String phoneNumber, String photoUri, int type) {
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.photoUri = photoUri;
		this.contactType = type;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public int getContactType() {
		return contactType;
	}
}
