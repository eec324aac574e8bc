/*
 * Holds one IP-group match rule for display: a type string, up to five address values, and a label
 * derived from the numeric status. IPGroupConfiguration uses the three-argument constructor for
 * addresses, four for networks and between-address pairs, five for ranges, and six for
 * between-network pairs.
 */
package com.adventnet.netflow.ipgroup;

public class IPGroupCriteria { 

    String type="";
    String value1="";
    String value2="";
    String value3="";
    int status=0;
    String value4="";    
    String value5="";   
    String value6="";    
    
    public IPGroupCriteria(String typeVal, String val1, int excl) {
	
	type=typeVal;
	value1=val1;
	status=excl;
	// Status 1 maps to Exclude, 0 to Include, and any other value, such as the 2 passed for
	// between rules, to Between; every constructor stores only this label in value4.
	if ( status == 1){
	    value4= "Exclude";
	} else if (status== 0){
	    value4="Include";
	} else {
	    value4="Between";
	}
    }
    

    public IPGroupCriteria(String typeVal, String val1, String val2, int excl) {
	
	type=typeVal;
	value1=val1;
	value2=val2;
	status=excl;
	if ( status == 1){
	    value4= "Exclude";
	} else if (status== 0){
	    value4="Include";
	} else {
	    value4="Between";
	}
    }

    
    public IPGroupCriteria(String typeVal, String val1, String val2, String val3, int excl) {
	
	type=typeVal;
	value1=val1;
	value2=val2;
	value3=val3;
	status=excl;
	if ( status == 1){
	    value4= "Exclude";
	} else if (status== 0){
	    value4="Include";
	} else {
	    value4="Between";
	}
    }

    /**
     * value3 stays empty here. The first network and mask go to value1 and value2, and the second
     * pair to value5 and value6.
     */
    public IPGroupCriteria(String typeVal, String val1, String val2, String val5, String val6, int excl) {
	
	type=typeVal;
	value1=val1;
	value2=val2;
	value5=val5;
	value6=val6;
	status=excl;
	if ( status == 1){
	    value4= "Exclude";
	} else if (status== 0){
	    value4="Include";
	} else {
	    value4="Between";
	}
    }


    public String getType(){
	return type;
    }

    public  String getValue1(){
	return value1;
    }

    public  String getValue2(){
	return value2;
    }

    public  String getValue3(){
	return value3;
    }
    
    public  String getValue4(){
	return value4;
    }
    

    public  String getValue5(){
	return value5;
    }

    public  String getValue6(){
	return value6;
    }


    @Override
    public String toString(){
	// status and value4 to value6 are not included in this text.
	return "Type is "+type + " and value1 is "+value1 + " and value2 is "+value2 + " and value3 is "+value3;
    }
}
