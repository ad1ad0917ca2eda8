package cmu.survey;

/**
* A password input whose stored value is never sent back to the page.
* If a password is stored in the database, a placeholder value is shown instead of the real one.
*/
public class PasswordQuestion extends TextQuestion {

	public PasswordQuestion() {
		inputType = "password";
		type="password";
	}

	// LOAD PASSWORD FROM THE DATABASE
	public String getValueFromDB() {
		String val = super.getValueFromDB();
		// An empty value or one equal to the default shows the default; any other stored value
		// shows the placeholder.
		if(val!=null&&val.length()>0&&(defaultValue==null||!val.equals(defaultValue))) {
			return DefaultPasswordValue;
		} else {
			return defaultValue;
		}
	}
	
	public void reinit(){
		super.reinit();
		type="password";
	}
	
	/**
	 * Placeholder returned instead of a stored password so the real value never reaches the page.
	 */
	public static final String DefaultPasswordValue = "sEcuRePaSs8&)(_SoUsersCantSeeIt";
	public void setType(String newType) {
		boolean isValidType = false;
		// The first two entries must stay in the same order as the last two, as each plain type
		// maps to the entry two places later.
		String[] FieldTypesForPasswords = {"string","stringKey","password","passwordKey"};
		if(newType!=null) {
			for(int i=0;i<FieldTypesForPasswords.length;i++) {
				if(newType.equalsIgnoreCase(FieldTypesForPasswords[i])) {
					isValidType=true;
					// map plain string types to their password equivalents
					if(i<2) {
						i+=2;
						newType = FieldTypesForPasswords[i];
					}
					break;
				}
			}
		}
		// An invalid type leaves the current type unchanged and is only reported.
		if(isValidType) {
			type = newType;
		} else {
			cmu.survey.Maintenance.sendBug("In cmu.survey.PasswordQuestion.setType(), the type '"+newType+"' was not a valid type.\n"+
				"It was not one of the following types: \n"+
				"    password   (used for passwords in the database field '[fieldName]')\n"+
				"    passwordKey   (used for passwords that are keys/unique IDs in the database field '[fieldName]')\n");
		}
	}
}
