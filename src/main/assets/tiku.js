/* The script of the question lists that widgets/WebListView draws (one <dd questionID="..."> per
   question, grouped under <h5 class="nantit"> headers): the app calls the functions below through
   javascript: URLs; a tap on the page answers with hybird://method?k=v links, which the page's
   WebViewClient reads by position and does not decode. */

function call(method, params) {
  var query = [];
  for (var k in params) { query.push(k + "=" + params[k]); }
  window.location.href = "hybird://" + method + (query.length ? "?" + query.join("&") : "");
}

function questions() {
  var list = [], dds = document.getElementsByTagName("dd");
  for (var i = 0; i < dds.length; i++) { list.push(dds[i]); }
  return list;
}

function headers() {
  var list = [], h5s = document.getElementsByTagName("h5");
  for (var i = 0; i < h5s.length; i++) { list.push(h5s[i]); }
  return list;
}

function idOf(dd) {
  return dd.getAttribute("questionID");
}

function findQuestion(id) {
  var dds = questions();
  for (var i = 0; i < dds.length; i++) {
    if (idOf(dds[i]) === id) { return dds[i]; }
  }
  return null;
}

function closest(node, tag) {
  while (node && node.tagName !== tag) { node = node.parentNode; }
  return node;
}

function setClass(el, name, on) {
  if (on) { el.classList.add(name); } else { el.classList.remove(name); }
}

function isSelected(el) {
  return el.classList.contains("selected");
}

/* The tick of each question and header, and a question's move and change buttons; CSS shows them
   by the page's state. */
function decorate(el) {
  if (el.querySelector(".check")) { return; }
  if (el.tagName === "DD") {
    var ops = document.createElement("span");
    ops.className = "ops";
    ops.innerHTML = '<a class="up">上移</a><a class="down">下移</a><a class="change">换一题</a>';
    el.insertBefore(ops, el.firstChild);
  }
  var check = document.createElement("span");
  check.className = "check";
  el.insertBefore(check, el.firstChild);
}

/* Numbers run through the page in order; a header is ticked when all its questions are. */
function refresh() {
  var nos = document.querySelectorAll(".questionno");
  for (var i = 0; i < nos.length; i++) { nos[i].innerHTML = String(i + 1); }
  var hs = headers();
  for (var j = 0; j < hs.length; j++) {
    var dds = hs[j].parentNode.getElementsByTagName("dd"), all = dds.length > 0;
    for (var k = 0; k < dds.length; k++) { all = all && isSelected(dds[k]); }
    setClass(hs[j], "selected", all);
  }
}

/* "1": questions can be ticked (and in typed groups changed). */
function editQuestion(flag) {
  questions().concat(headers()).forEach(decorate);
  setClass(document.body, "editing", flag === "1");
}

/* "1": questions can be moved up and down, for reordering and deleting. */
function enableEditMode(flag) {
  questions().forEach(decorate);
  setClass(document.body, "editmode", flag === "1");
}

/* A list to browse only: no ticks, no buttons. */
function removeChoice() {
  editQuestion("0");
  enableEditMode("0");
}

function setAllSelected() {
  questions().concat(headers()).forEach(function (el) { setClass(el, "selected", true); });
}

function removeAllSelected() {
  questions().concat(headers()).forEach(function (el) { setClass(el, "selected", false); });
}

function getDeleteQuestionNum() {
  call("onGetQuestNum", {num: questions().filter(isSelected).length});
}

/* Takes the ticked questions off the page and tells their ids. */
function removeQuestion() {
  var ids = [];
  questions().filter(isSelected).forEach(function (dd) {
    ids.push(idOf(dd));
    dd.parentNode.removeChild(dd);
  });
  refresh();
  if (ids.length > 0) {
    call("onDelete", {ids: ids.join(",")});
  }
}

function removeQuestionById(id) {
  var dd = findQuestion(id);
  if (dd) {
    dd.parentNode.removeChild(dd);
    refresh();
  }
}

/* The new question (its <dd> html) takes the place of the old one and counts as ticked. */
function changeQuestion(originalId, newId, html) {
  var old = findQuestion(originalId);
  if (!old) { return; }
  var box = document.createElement("dl");
  box.innerHTML = html;
  var dd = box.getElementsByTagName("dd")[0];
  decorate(dd);
  setClass(dd, "selected", true);
  old.parentNode.replaceChild(dd, old);
  refresh();
}

/* Swaps a question with its neighbour in its group; at either end the app is told instead. */
function move(dd, action) {
  var other = action === "up" ? dd.previousElementSibling : dd.nextElementSibling;
  if (!other) {
    call(action === "up" ? "onUpperLimit" : "onLowerLimit", {});
    return;
  }
  dd.parentNode.insertBefore(action === "up" ? dd : other, action === "up" ? other : dd);
  refresh();
  call("onMove", {id: idOf(dd), target: idOf(other), action: action});
}

document.addEventListener("click", function (e) {
  var t = e.target, dd = closest(t, "DD"), h5 = closest(t, "H5");
  var cls = t.className;
  if (h5 && cls === "check") {
    var on = !isSelected(h5), params = {selected: on ? 1 : 0};
    var dds = h5.parentNode.getElementsByTagName("dd");
    for (var i = 0; i < dds.length; i++) { setClass(dds[i], "selected", on); }
    setClass(h5, "selected", on);
    if (h5.getAttribute("type") !== null) { params.category = h5.getAttribute("type"); }
    call("onSelectAllQuestion", params);
  } else if (!dd) {
    return;
  } else if (cls === "check") {
    setClass(dd, "selected", !isSelected(dd));
    refresh();
    call("onSelectQuestion", {id: idOf(dd), selected: isSelected(dd) ? 1 : 0});
  } else if (cls === "up" || cls === "down") {
    move(dd, cls);
  } else if (cls === "change") {
    call("changeQuestion", {id: idOf(dd)});
  } else {
    call("onOpenQuestion", {id: idOf(dd)});
  }
});

/* A long press on a question. */
document.addEventListener("contextmenu", function (e) {
  var dd = closest(e.target, "DD");
  if (dd) {
    e.preventDefault();
    call("onLongClick", {id: idOf(dd)});
  }
});
