/*
 * Represents a time of day whose hours (0-23) and minutes (0-59) are validated on construction and
 * ordered by hour, then minute. compareTo drives before, after and the inclusive range check,
 * which also handles ranges that cross midnight. equals and hashCode use the same two fields, so
 * equal times compare as 0.
 */
package com.branorix.pogoda.utils;

public class Time implements Comparable<Time>{

	public Time(int hours, int minutes) {
		if(hours < 0 || hours > 23){
			throw new IllegalArgumentException("Hours should be in range [0,23]");
		}
		if(minutes < 0 || minutes > 59){
			throw new IllegalArgumentException("Minutes should be in range [0,59]");
		}
		this.minutes = minutes;
		this.hours = hours;
	}
	
	int minutes;
	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	int hours;
	
	@Override
	public int compareTo(Time time) {
		if(hours == time.hours && minutes == time.minutes){
			return 0;
		}
		// Returns only -1, 0 or 1. A time is greater when its hour is larger, or the hours match
		// and its minutes are larger. Example: 10:30 against 10:45 gives -1.
		return (hours >= time.hours && (hours != time.hours || minutes >= time.minutes)) ? 1 : -1;
	}
	
	public boolean after(Time time){
		return compareTo(time) > 0;
	}
	
	public boolean before(Time time){
		return compareTo(time) < 0;
	}
	
	/**
	 * Both bounds are inclusive. When since is later than till, the range crosses midnight: with
	 * 22:00 to 06:00, both 23:15 and 03:00 return true, while 12:00 returns false.
	 */
	public boolean isInRange(Time since, Time till){
		if(since.compareTo(till) > 0){
			// range wraps around midnight
			return (compareTo(since) >= 0 && compareTo(new Time(23, 59)) <= 0)
					|| (compareTo(new Time(0, 0)) >= 0 && compareTo(till) <= 0);
		} else {
			return compareTo(since) >= 0 && compareTo(till) <= 0;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + hours;
		result = prime * result + minutes;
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
		Time other = (Time) obj;
		if (hours != other.hours)
			return false;
		if (minutes != other.minutes)
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "Time [hours=" + hours + ", minutes=" + minutes + "]";
	}
}
