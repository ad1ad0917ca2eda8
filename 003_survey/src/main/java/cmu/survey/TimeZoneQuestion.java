package cmu.survey;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**	Prints a form with a radio button group holding 
	time zones as options, 
	for the question the TimeZoneQuestion tag 
	is provided inside of.
	 @see Question
 */
public class TimeZoneQuestion extends RadioButtonQuestion
{
  /** Converts a calendar into a string for the hour and minutes. 
    *  For getting the time zone strings, see getTimeZoneStrings().
  */
	public static final String getTimeOf(Calendar cal)
	{
				String hour = cal.get(Calendar.HOUR)+"";
				if (hour.equals("0"))
					hour = "12";
				String minute = cal.get(Calendar.MINUTE)+"";
				if (minute.length() < 2)
					minute = "0" + minute;
				String timeOfDay = cal.get(Calendar.AM_PM) == 0 ? " am": " pm";
				return hour + ":" + minute + timeOfDay;
	}

/**
 * A shared cache filled on the first getTimeZoneStrings call. Both lists stay index-aligned, and
 * other methods fail with a NullPointerException before it is filled.
 */
public static Vector timeZones = null;
public static Vector timeZoneIDStrings = null;

	/** Returns the time in a zone id.
	@param	id	The time zone ID, like "PST".
	@param	cal	A calendar with the time you want to get.
	 */
	public static final String getTimeOf(String id, Calendar cal)
	{
			return id + " (" + getTimeOf(cal) + ")";
	}

	/** Returns the zone ID and the current time in that zone, like "PST (3:00 pm)".
	@param	id	The time zone ID, like "PST".
	 */
	public static final String getTimeOf(String id)
	{
			TimeZone timeZone = TimeZone.getTimeZone(id);
			// Setting the current instant on a calendar in the target zone makes its fields read
			// that zone's wall time.
			Calendar cal =  Calendar.getInstance(timeZone);
			Calendar nowCalendar= Calendar.getInstance();
			cal.setTime(nowCalendar.getTime());
			return getTimeOf(id, cal);
	}

	public static final Date getDateOf(String zoneId)
	{
			TimeZone timeZone = TimeZone.getTimeZone(zoneId);
			Calendar cal =  Calendar.getInstance(timeZone);
			Calendar nowCalendar= Calendar.getInstance();
			cal.setTime(nowCalendar.getTime());
			return cal.getTime();
	}


	// Returns the 1-based index of the stored zone, or of the local zone if none is stored.
	public String getValueFromDB()
	{
		String value = super.getValueFromDB();
		if (value != null && value.length() >= 1)
		{
			for (int i=0; i< timeZoneIDStrings.size(); i++)
			{
				if ( ( (String) timeZoneIDStrings.get(i) ).startsWith(value))
					return (i+1) + "";
			}
			// if we can't find the value, just return 1, the first zone.
			return (1+"");
		}
		else	// if there is no value set, get the local time.
		{
			TimeZone current = TimeZone.getDefault();
			for (int i=0; i<timeZones.size(); i++)
			{
				if (current.hasSameRules((TimeZone) timeZones.get(i)))
					return (i+1)  + "";
			}
		}	// end else no value was set yet
		return "";
	}	// end getValueFromDB

	/* The TimeZoneQuestion class stores time zones as the 
	*		select number (1-based index in the HTTP request).
	* 	We have to convert both time zones and the HTTPRequest 
	* 	(also time zones) back to a SQL string.
	*/
	public static String convertHTTPRequestStringToSQL(String requestString)
	{
		// The request index is 1-based, the Vector 0-based; its entries are bare zone IDs.
		int index = Integer.parseInt(requestString) - 1;
		return (String) timeZoneIDStrings.get(index);
	}


/** A method with no input, returning all possible time zone strings.
  */
   public static synchronized Vector getTimeZoneStrings()
   {
		if (timeZones == null)
		{
			timeZones = new Vector();
			timeZoneIDStrings = new Vector();
			String[] all = TimeZone.getAvailableIDs();
			// These four come first so they keep the top positions. After them only one zone per
			// raw offset is kept, so later IDs that share an offset with them are skipped.
			String[] importantZones =
			{
				"EST" // Eastern Standard (USA)
				,"CST" // Central Standard (USA)
				,"MST" // Mountain Standard (USA)
				,"PST" // Pacific Standard (USA)
			};	// end importantZones
			// read in the important ones, not just zones with different raw offsets
			for (int z=0; z < importantZones.length; z++)
			{
				TimeZone stub = TimeZone.getTimeZone( importantZones[z] );
				timeZones.add(stub);
				timeZoneIDStrings.add(importantZones[z]);		
			}
			for (int i=0; i<all.length; i++)
			{
				TimeZone stub = TimeZone.getTimeZone( all[i] );
				int offset = stub.getRawOffset();
				// see if we already have a zone with the same offset
				boolean uniqueZone = true;
				// Only the raw offset is compared, so zones that differ only in daylight-saving
				// rules collapse into the first one found.
				for (int j=0; j< timeZones.size(); j++)
				{
					TimeZone checkMe = (TimeZone) timeZones.get(j);
					if (checkMe.getRawOffset() == offset)
					{
						uniqueZone = false;
						break;
					}	// end if we found a duplicate, break
				}	// end looking for a duplicate
				if (uniqueZone)
				{
					timeZones.add(stub);
					timeZoneIDStrings.add(all[i]);						
				}	// end if we found a unique zone
				
			}	// end i<=all.length
		}	// end if timeZones is not set yet
		Vector timeStrings = new Vector();
		
			// so now, return a list of these time zones.
		for (int n=0; n < timeZoneIDStrings.size(); n++)
		{
			String zoneID = (String) timeZoneIDStrings.get(n);

			// The times are taken fresh on each call, while the zone list stays cached.
			timeStrings.add( getTimeOf(zoneID));
		}	// end for n
		
		return timeStrings;
	}	// end getTimeZoneStrings();

   public int doStartTag( )
   {
		try
		{	
			/* Compare this.type with Key, since timezones are usually keys, not booleans.
			*/
			if (getType() != null
				&&
				 getType().indexOf("Key") > 0)
				setType("timezoneKey");
			else
				// Just show a human-oriented way
				setType("timezone");
	
			Vector timeStrings = getTimeZoneStrings();
				
			String[] theChoices = new String[timeStrings.size()];
			for (int i=0; i<timeStrings.size(); i++)
			{
				theChoices[i] = (String) timeStrings.get(i);
			}
			setChoices(theChoices);
			setShowTitles(true);
			super.doStartTag();
			return SKIP_BODY;
		}
		catch (Throwable e)
		{
			// report the error
			Maintenance.sendBug(e);
		}
		return SKIP_BODY;			
   }

	public static final void main (String[] args)
	{
		Vector timeStrings = getTimeZoneStrings();

		for (int i=0; i<timeStrings.size(); i++)
		{
			System.out.println( timeStrings.get(i) );
		}
	
	}

}	// end class TimeZoneQuestion
