/*
 * Holds a class attendance response that Gson fills: a head count, the current day number, and
 * per-day counts for the current week and three more weeks.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class AttendanceBean {
   public String count;
   public int currentDay;
   public ArrayList<Week> current =new ArrayList<Week>();
   public ArrayList<Week> presentOne =new ArrayList<Week>();
   public ArrayList<Week> presentTwo =new ArrayList<Week>();
   public ArrayList<Week> presentThree =new ArrayList<Week>();
   public ArrayList<ArrayList<Week>> allAttendance =new ArrayList<ArrayList<Week>>();
   
   /**
    * One day of a week; AttendancePageFragment shows status0 to status3 as the in, out, sick-leave
    * and personal-leave counts.
    */
   public class Week{
	   public int status0;
	   public int status1;
	   public int status2;
	   public int status3;
	   public String day;
   }
}
