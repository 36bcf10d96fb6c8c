/*
 * Immutable holder for one gym name.
 */
package com.fenmerix.model;

/**
 * 健身房名称，ALL_GYMNASIUM 表的一行
 */
public class Gym_db_model {
	private String name;

	public Gym_db_model(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
