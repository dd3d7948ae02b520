package se.braretro.mentometer.model;

import java.io.Serializable;

/**
 * Description:
 *		ACGroup: A group that a user belongs to, serializable since it is stored with the user.
 */

public class ACGroup implements Serializable {

	private int id;
	private String name;
	private String code;
	private int created_by;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCreated_by(int created_by) {
		this.created_by = created_by;
	}
}
