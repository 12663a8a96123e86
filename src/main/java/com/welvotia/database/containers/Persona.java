/*
 * Holds five values, all fixed by the constructor and with no setters; only the persona id and
 * title have getters, so description, visible and ordinal are stored but not read here.
 */
package com.welvotia.database.containers;

/**
 * A going-on persona (go_persona row).
 */
public class Persona {

	private int		personaId;
	private String	title;
	private String	description;
	private boolean	visible;
	private int		ordinal;

	public Persona(int personaId, String title, String description, boolean visible, int ordinal) {
		this.personaId = personaId;
		this.title = title;
		this.description = description;
		this.visible = visible;
		this.ordinal = ordinal;
	}

	public int getPersonaId() {
		return personaId;
	}

	public String getTitle() {
		return title;
	}
}
