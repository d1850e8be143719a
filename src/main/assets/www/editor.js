// 两个编辑页面共用的脚本: 页面先把 editor 设为自己的对象(editNewsSimple 或 editNewsTo)
var pictures = [];
var serverUrl = "";

// 编辑界面在页面加载完后交来 ConfigUtil.ipconfig
function setServerUrl(url) {
	serverUrl = url;
}

// "[a, b]" (Java 的 ArrayList.toString) -> ["a", "b"]
function toList(text) {
	text = String(text).replace(/^\[/, "").replace(/\]$/, "");
	return text == "" ? [] : text.split(", ");
}

function show(text) {
	document.getElementById("message").textContent = text;
}

// 点图片预览(可删除, 只有简易编辑器有)
function showPictures() {
	var box = document.getElementById("pictures");
	box.innerHTML = "";
	for (var i = 0; i < pictures.length; i++) {
		var img = document.createElement("img");
		img.src = "file://" + pictures[i];
		if (editor.clickImageView) {
			img.onclick = (function (index) {
				return function () { editor.clickImageView(pictures, index); };
			})(i);
		}
		box.appendChild(img);
	}
}

// 选图界面选好的图片
function loadGetFiles(files) {
	pictures = pictures.concat(toList(files));
	showPictures();
}

// 拍好的照片(缩小的副本)
function getTakePhoto(path) {
	pictures.push(path);
	showPictures();
}

function wave2(text) {
	show(text);
}

function wave3(path) {
	show(path);
}

function two(n) {
	return (n < 10 ? "0" : "") + n;
}

function escapeHtml(text) {
	return text.replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
}

// 先上传图片(新名字, 地址 serverUrl + "UserMedia/newsimage/日期/名字"), 再提交与发稿界面相同的JSON
function send(saveType, address, done) {
	var title = document.getElementById("title").value.trim();
	var text = document.getElementById("content").value;
	var d = new Date();
	var day = d.getFullYear() + two(d.getMonth() + 1) + two(d.getDate());
	var names = [], urls = [], images = "";
	for (var i = 0; i < pictures.length; i++) {
		names.push(day + two(d.getHours()) + two(d.getMinutes()) + two(d.getSeconds())
			+ Math.round(Math.random() * 8999 + 1000) + pictures[i].substring(pictures[i].lastIndexOf(".")));
		urls.push(serverUrl + "UserMedia/newsimage/" + day + "/" + names[i]);
		images += '<img src="' + urls[i] + '"/>';
	}
	editor.clickUploadImg(pictures, names, saveType);
	var html = '<div id="imageContent">' + images + '</div><p>' + escapeHtml(text).replace(/\n/g, "<br>") + '</p>';
	var args = {
		uid: editor.clickForGetUid(),
		uname: encodeURIComponent(editor.clickForGetUname() || ""),
		title: encodeURIComponent(title),
		content: encodeURIComponent(saveType == "saveDraft" ? text : html),
		picnum: pictures.length,
		picture: encodeURIComponent(urls.join(", ")),
		editNewsType: editor.clickForGetEditNewsType(),
		mynewsid: editor.clickForGetnewsid(),
		keywords: encodeURIComponent(document.getElementById("keywords").value)
	};
	if (saveType == "saveDraft") {
		args.draftpicture = encodeURIComponent("[" + pictures.join(", ") + "]");
	}
	var xhr = new XMLHttpRequest();
	xhr.open("POST", serverUrl + address);
	xhr.onload = function () {
		var reply = xhr.status == 200 ? JSON.parse(xhr.responseText) : {};
		if (reply.result == "success") {
			done(reply);
		} else {
			show("提交失败");
		}
	};
	xhr.onerror = function () { show("提交出错"); };
	xhr.send(JSON.stringify(args));
}

function publish() {
	if (document.getElementById("title").value.trim() == "") {
		show("请输入标题");
	} else if (document.getElementById("content").value.trim() == "") {
		show("请输入正文");
	} else if (pictures.length < 1) {
		show("请至少选择一张图片");
	} else {
		send("savePublish", "XW/publishNews.php", function (reply) {
			editor.gotoMypalace(reply.newsid, reply.link);
		});
	}
}

// 返回键也会调用; 没有标题时不存
function saveDraft() {
	if (document.getElementById("title").value.trim() != "") {
		send("saveDraft", "XW/saveDraft.php", function () { show("存稿成功"); });
	}
}

// 打开时填入作者、标题、正文、关键字和草稿的图片("路径"或"路径,段号")
document.getElementById("uname").textContent = editor.clickForGetUname() || "";
document.getElementById("title").value = editor.clickForGettitle() || "";
document.getElementById("content").value = editor.clickForGetcontent() || "";
document.getElementById("keywords").value = toList(editor.clickForGetkeywordList()).join(",");
var saved = toList(editor.clickForGetresoureList());
for (var i = 0; i < saved.length; i++) {
	pictures.push(saved[i].split(",")[0]);
}
showPictures();
