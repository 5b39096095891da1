/*
 * Holds one news feed item as Gson reads it from JSON, each field filled from the key in its
 * SerializedName, such as "abstract" into abstractedText; keys absent from the JSON leave a field
 * null or 0.
 */
package com.norrifen.fallah.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewsResponse implements Serializable {
	
	private static final long serialVersionUID = 4820889953723201917L;
	
	@SerializedName("id")
	public String id;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("category")
	public int categoryId;
	
	@SerializedName("abstract")
	public String abstractedText;
	
	@SerializedName("picture")
	public String imageUrl;
	
	@SerializedName("likes")
	public int likes;
	
	@SerializedName("weblink")
	public String weblink;
		
	@SerializedName("sharing_msg")
	public String sharingMsg;

	
	@Override
	public String toString() {
		// Joins the fields with ", " in declaration order, leaving out weblink.
		return new StringBuilder()
		.append(id).append(", ")
		.append(name).append(", ")
		.append(categoryId).append(", ")
		.append(abstractedText).append(", ")
		.append(imageUrl).append(", ")
		.append(likes).append(", ")
		.append(sharingMsg) 
		.toString();
	}
	
	
}
