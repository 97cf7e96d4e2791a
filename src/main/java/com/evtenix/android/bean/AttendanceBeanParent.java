/*
 * Same weekly attendance layout as AttendanceBean, but each day keeps its statuses as strings.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class AttendanceBeanParent {
   public String count;
   public int currentDay;
   public ArrayList<Week> current =new ArrayList<Week>();
   public ArrayList<Week> presentOne =new ArrayList<Week>();
   public ArrayList<Week> presentTwo =new ArrayList<Week>();
   public ArrayList<Week> presentThree =new ArrayList<Week>();
   public ArrayList<ArrayList<Week>> allAttendance =new ArrayList<ArrayList<Week>>();
   
   /**
    * Day entry with two numbered statuses plus otherStatus, all held as strings rather than ints.
    */
   public class Week{
	   public String status0;
	   public String status1;
	   public String otherStatus;
	   public String day;
   }
}
