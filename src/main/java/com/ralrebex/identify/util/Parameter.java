/*
 * Holds a mutable name/value pair used as a request parameter, with equality on both fields and a
 * natural order by name, then value.
 */
package com.ralrebex.identify.util;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Parameter implements Serializable, Comparable<Parameter>{
	private String name;
	private String value;

	public Parameter() {
	}

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "Parameter [name=" + name + ", value=" + value + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if(obj != null) {
			if(this == obj) {
				return true;
			} else if(obj instanceof Parameter) {
				Parameter paramToCmp = (Parameter)obj;
				if(this.getName().equals(paramToCmp.getName())&&this.getValue().equals(paramToCmp.getValue())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public int compareTo(Parameter another) {
		int nxtCode;
		// Orders case-sensitively by name, then by value; ParameterComparator instead lower-cases
		// names and ignores values.
		nxtCode = this.name.compareTo(another.getName());
		if(nxtCode == 0){
			nxtCode = this.value.compareTo(another.getValue());
		}
		return nxtCode;
	}
}
