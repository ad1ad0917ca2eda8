/*
 * Stand-in for an outside popup library that no registry serves: overlib(text, options...)
 * shows the text (HTML) in a box beside the mouse; nd() hides it. The options it takes:
 * STICKY (stays until closed), CAPTION, 'title' (a title bar), CLOSECLICK (a Close link in the
 * title bar), LEFT (to the left of the mouse), OFFSETX, n and OFFSETY, n (distance from the
 * mouse), SNAPX, n and SNAPY, n (the position is a multiple of n). A box that is not sticky
 * goes at the next click. Served to pages from the jar as /overlib.js.
 */
var STICKY = 'STICKY', CAPTION = 'CAPTION', CLOSECLICK = 'CLOSECLICK', LEFT = 'LEFT',
    OFFSETX = 'OFFSETX', OFFSETY = 'OFFSETY', SNAPX = 'SNAPX', SNAPY = 'SNAPY';

var overlibMouse = {x: 0, y: 0};
document.addEventListener('mousemove', function (e) {
  overlibMouse.x = e.pageX;
  overlibMouse.y = e.pageY;
});

function overlib(text) {
  var o = {sticky: false, caption: null, closeclick: false, left: false, offsetx: 10, offsety: 10, snapx: 1, snapy: 1};
  for (var i = 1; i < arguments.length; i++) {
    var word = arguments[i];
    if (word == STICKY) o.sticky = true;
    else if (word == CLOSECLICK) o.closeclick = true;
    else if (word == LEFT) o.left = true;
    else if (word == CAPTION) o.caption = arguments[++i];
    else if (word == OFFSETX) o.offsetx = arguments[++i];
    else if (word == OFFSETY) o.offsety = arguments[++i];
    else if (word == SNAPX) o.snapx = arguments[++i] || 1;
    else if (word == SNAPY) o.snapy = arguments[++i] || 1;
  }
  nd();
  var box = document.createElement('div');
  box.id = 'overDiv';
  box.style.cssText = 'position:absolute;z-index:1000;max-width:300px;border:1px solid #336;background:#ffffe0;font:13px Arial';
  if (o.caption != null || o.closeclick) {
    var bar = document.createElement('div');
    bar.style.cssText = 'background:#336;color:#fff;padding:2px 4px;font-weight:bold';
    bar.appendChild(document.createTextNode(o.caption == null ? '' : o.caption));
    if (o.closeclick) {
      var close = document.createElement('a');
      close.href = 'javascript:void(0);';
      close.onclick = function () { nd(); return false; };
      close.style.cssText = 'float:right;color:#fff;margin-left:8px';
      close.appendChild(document.createTextNode('Close'));
      bar.appendChild(close);
    }
    box.appendChild(bar);
  }
  var body = document.createElement('div');
  body.style.padding = '4px';
  body.innerHTML = text;
  box.appendChild(body);
  document.body.appendChild(box);

  var x = o.left ? overlibMouse.x - box.offsetWidth - o.offsetx : overlibMouse.x + o.offsetx;
  var y = overlibMouse.y + o.offsety;
  box.style.left = Math.max(0, Math.round(x / o.snapx) * o.snapx) + 'px';
  box.style.top = Math.max(0, Math.round(y / o.snapy) * o.snapy) + 'px';
  if (!o.sticky) setTimeout(function () { document.addEventListener('click', nd, {once: true}); }, 0);
  return true;
}

function nd() {
  var box = document.getElementById('overDiv');
  if (box) box.parentNode.removeChild(box);
  return true;
}
