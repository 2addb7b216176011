## 在线日志：showOnlineLog(threadId) 把该线程的在线日志行（getOnlineListLog.ajax → onlineLog）显示成表格，一分钟内每两秒刷新
function showOnlineLog(threadId) {
    var box = document.createElement('div');
    box.id = 'onlineLog_' + threadId;
    var h = document.createElement('h4');
    h.textContent = '在线日志 $!{serverName.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')} ' + threadId;
    document.body.appendChild(h);
    document.body.appendChild(box);
    var times = 0;
    (function poll() {
        jesTable(box.id, 'getOnlineListLog.ajax?f=BSYS.0416.getOnlineListLog&start=0&limit=500&f.thread_id:eq='
            + encodeURIComponent(threadId), 'onlineLog');
        if (++times < 30) {
            setTimeout(poll, 2000);
        }
    })();
}
