/*
 * A plain bean holding ten string lists, one for each named category from abreak to dance, with a
 * no-argument constructor, an all-fields constructor and a getter and setter for every list.
 * Getters return the stored list itself, so a caller that edits a returned list changes this
 * bean's contents.
 */
package com.dalvetro.jimmyency.bean;

import java.util.List;

public class Action {
	
	/**
	 * Each list is null until it is set, either by the full constructor or by its setter.
	 */
	private List<String> abreak, breath,head,flower,magicflower,talk,think,watch,piano,dance;

	public Action() {}

	/**
	 * Arguments come in field order and are stored by reference, so the caller and this bean share
	 * the same list objects.
	 */
	public Action(List<String> abreak, List<String> breath, List<String> head,
			List<String> flower, List<String> magicflower, List<String> talk,
			List<String> think, List<String> watch, List<String> piano,
			List<String> dance) {
		super();
		this.abreak = abreak;
		this.breath = breath;
		this.head = head;
		this.flower = flower;
		this.magicflower = magicflower;
		this.talk = talk;
		this.think = think;
		this.watch = watch;
		this.piano = piano;
		this.dance = dance;
	}

	public List<String> getAbreak() {
		return abreak;
	}

	public void setAbreak(List<String> abreak) {
		this.abreak = abreak;
	}

	public List<String> getBreath() {
		return breath;
	}

	public void setBreath(List<String> breath) {
		this.breath = breath;
	}

	public List<String> getHead() {
		return head;
	}

	public void setHead(List<String> head) {
		this.head = head;
	}

	public List<String> getFlower() {
		return flower;
	}

	public void setFlower(List<String> flower) {
		this.flower = flower;
	}

	public List<String> getMagicflower() {
		return magicflower;
	}

	public void setMagicflower(List<String> magicflower) {
		this.magicflower = magicflower;
	}

	public List<String> getTalk() {
		return talk;
	}

	public void setTalk(List<String> talk) {
		this.talk = talk;
	}

	public List<String> getThink() {
		return think;
	}

	public void setThink(List<String> think) {
		this.think = think;
	}

	public List<String> getWatch() {
		return watch;
	}

	public void setWatch(List<String> watch) {
		this.watch = watch;
	}

	public List<String> getPiano() {
		return piano;
	}

	public void setPiano(List<String> piano) {
		this.piano = piano;
	}

	public List<String> getDance() {
		return dance;
	}

	public void setDance(List<String> dance) {
		this.dance = dance;
	}

	@Override
	public String toString() {
		// Each list's own toString supplies its contents; a list never set prints as null.
		return "Action [abreak=" + abreak + ", breath=" + breath + ", head="
				+ head + ", flower=" + flower + ", magicflower=" + magicflower
				+ ", talk=" + talk + ", think=" + think + ", watch=" + watch
				+ ", piano=" + piano + ", dance=" + dance + "]";
	}

}
