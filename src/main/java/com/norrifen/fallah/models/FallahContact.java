/*
 * Holds one phone contact with its id and two flags: whether it has been synced and whether it
 * belongs to a fallah user. Equality and hashing use only the phone number. Contacts with the same
 * number therefore count as one in sets and maps, whatever their id or flags.
 */
package com.norrifen.fallah.models;

public class FallahContact {
	
	public FallahContact() { }
	
	/**
	 * 
	 * @param _id - contact id
	 * @param number - phone number
	 * @param synced - check if contact is synced
	 * @param fallah - check if contact is fallah user
	 */
	public FallahContact(int _id, String number, boolean synced, boolean fallah) {
		super();
		this._id = _id;
		this.number = number;
		this.synced = synced;
		this.fallah = fallah;
	}

	private int _id;
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	private String number;
	
	private boolean synced;
	
	private boolean fallah;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	public boolean isFallah() {
		return fallah;
	}

	public void setFallah(boolean fallah) {
		this.fallah = fallah;
	}

	/**
	 * Hashes only number so it agrees with equals; a null number gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FallahContact other = (FallahContact) obj;
		// Two null numbers count as equal; _id, synced and fallah are never compared.
		if (number == null) {
			if (other.number != null)
				return false;
		} else if (!number.equals(other.number))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "FallahContact [_id=" + _id + ", number=" + number + ", synced=" + synced + ", fallah=" + fallah + "]";
	}
	
	

}
