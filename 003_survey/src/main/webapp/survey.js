// The scripts that the HTML printed by the survey tags calls. Pages load it with
// <script src="survey.js"></script> before their survey tag.

var surveyPageLoaded = new Date();

// The element of that id or name, or the image of that name.
function getAnObject(name) {
  return document.getElementById(name) || document.getElementsByName(name)[0] || document.images[name] || null;
}

function doSubmit() {
  document.form1.submit();
}

function confirmDeleteAndSubmit() {
  if (confirm('Delete this record?')) {
    document.form1.Action.value = 'Delete';
    document.form1.submit();
  }
}

// The hidden field that holds a question's answer: the one named <type>_<field>.
function answerField(field) {
  var elements = document.form1.elements;
  for (var i = 0; i < elements.length; i++)
    if (elements[i].type == 'hidden' && elements[i].name.slice(-field.length - 1) == '_' + field)
      return elements[i];
  return null;
}

// Turns a checkbox question's answer between 1 and 0, and its image with it.
function ClickCheckbox(field) {
  var answer = answerField(field);
  var checked = answer.value != '1';
  answer.value = checked ? '1' : '0';
  var image = document.images[field];
  image.src = checked ? image.src.replace('CheckboxEmpty', 'CheckboxFilled')
                      : image.src.replace('CheckboxFilled', 'CheckboxEmpty');
}

// Chooses one button of a radio question: its value is the answer, its image the one filled.
function ClickRadio(type, field, value) {
  getAnObject(type + '_' + field).value = value;
  for (var i = 0; i < document.images.length; i++) {
    var image = document.images[i];
    if (image.name.indexOf(field) == 0 && image.src.indexOf('RadioButton') >= 0)
      image.src = image.name == field + value ? image.src.replace('RadioButtonEmpty', 'RadioButtonFilled')
                                              : image.src.replace('RadioButtonFilled', 'RadioButtonEmpty');
  }
}

function ClearRadio(field, value) {
  var image = document.images[field + value];
  if (image) image.src = image.src.replace('RadioButtonFilled', 'RadioButtonEmpty');
}

// Puts the seconds since the page was loaded into the field the expression names.
function set_elapsed_time(fieldExpression) {
  var field = eval(fieldExpression);
  if (field) field.value = Math.round((new Date() - surveyPageLoaded) / 1000);
}

// From a key press handler: lets only the keys of a number through.
function checkInputForNumbersOnly(fieldExpression) {
  var e = window.event;
  if (!e || !e.key || e.key.length != 1) return true;
  return /[0-9.\-]/.test(e.key);
}

function flipTo(imageName, src) {
  document.images[imageName].src = src;
}
