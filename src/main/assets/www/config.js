// 编辑页面用的新闻服务器地址, 与 ConfigUtil.ipconfig 相同
var serverUrl = "http://127.0.0.1:8080/";
