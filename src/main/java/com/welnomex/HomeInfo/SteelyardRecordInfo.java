/*
 * Holds one body-fat scale measurement as strings, read from and written to JSON by the Jackson
 * 1.x mapper. Keys in the JSON that match no field here are skipped instead of failing the parse.
 */
package com.welnomex.HomeInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 体脂秤测量记录；BMI、BMR 按保存时的键名
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SteelyardRecordInfo {
	private String id;
	/**
	 * Every measure is kept as the raw JSON string, so callers must parse it before doing
	 * arithmetic, and any of them may be null when its key was absent.
	 */
	private String weight;
	private String fatPercent;
	private String waterPercent;
	private String bonePercent;
	private String fatViscus;
	private String musclePercent;
	private String BMI;
	private String BMR;
	private String createDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getFatPercent() {
		return fatPercent;
	}

	public void setFatPercent(String fatPercent) {
		this.fatPercent = fatPercent;
	}

	public String getWaterPercent() {
		return waterPercent;
	}

	public void setWaterPercent(String waterPercent) {
		this.waterPercent = waterPercent;
	}

	public String getBonePercent() {
		return bonePercent;
	}

	public void setBonePercent(String bonePercent) {
		this.bonePercent = bonePercent;
	}

	public String getFatViscus() {
		return fatViscus;
	}

	public void setFatViscus(String fatViscus) {
		this.fatViscus = fatViscus;
	}

	public String getMusclePercent() {
		return musclePercent;
	}

	public void setMusclePercent(String musclePercent) {
		this.musclePercent = musclePercent;
	}

	/**
	 * Without this annotation Jackson would derive the key "bmi" from the getter name, so the
	 * getter and setter both pin the uppercase key.
	 */
	@JsonProperty("BMI")
	public String getBMI() {
		return BMI;
	}

	@JsonProperty("BMI")
	public void setBMI(String BMI) {
		this.BMI = BMI;
	}

	/**
	 * Same pinning for BMR; the getter and setter must name the same key, or reading and writing
	 * would use different keys.
	 */
	@JsonProperty("BMR")
	public String getBMR() {
		return BMR;
	}

	@JsonProperty("BMR")
	public void setBMR(String BMR) {
		this.BMR = BMR;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
