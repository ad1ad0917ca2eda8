/*
 * Tells the JSP container which scripting variables a tag introduces: seven String variables, each
 * newly declared and available only after the tag's end.
 */
package cmu.survey;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ReservationExtraInfo extends TagExtraInfo
{
	public ReservationExtraInfo()
	{
		super();
	}

	public VariableInfo[] getVariableInfo(TagData data)
	{
		// The list is the same for every use of the tag, because the TagData argument is never
		// read.
		return new VariableInfo[]
		{ new VariableInfo("dbMessage", "String", true, VariableInfo.AT_END), new VariableInfo("addInfo", "String", true, VariableInfo.AT_END),
				new VariableInfo("lastInfo", "String", true, VariableInfo.AT_END), new VariableInfo("reservationID", "String", true, VariableInfo.AT_END),
				new VariableInfo("vcalStartDate", "String", true, VariableInfo.AT_END), new VariableInfo("vcalEndDate", "String", true, VariableInfo.AT_END),
				new VariableInfo("reservedResource", "String", true, VariableInfo.AT_END) };
	}
}
