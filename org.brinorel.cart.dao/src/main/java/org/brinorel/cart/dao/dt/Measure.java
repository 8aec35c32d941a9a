/*
 * Holds one measure result as name, measure and value text. compareTo sorts it, and clone makes an
 * id-less copy.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;

import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * One measure result of an assessment (topic).
 */
public class Measure implements Comparable<Measure>, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String measure;

	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Orders by name, then measure, value and id, with a null before any non-null value. Unsaved
	 * measures with equal text compare as 0.
	 */
	public int compareTo(Measure rhs) {
		return new CompareToBuilder().append(this.name, rhs.name).append(this.measure, rhs.measure).append(this.value, rhs.value).append(this.id, rhs.id).toComparison();
	}

	/**
	 * @return a copy without id, to be added to another topic
	 */
	@Override
	public Object clone() {
		// A new instance rather than super.clone. The copy keeps the three text fields and has a
		// null id.
		Measure copy = new Measure();
		copy.setName(this.name);
		copy.setMeasure(this.measure);
		copy.setValue(this.value);
		return copy;
	}
}
