## 线程监控页：显示 THREADMONITOR_TESTBUTTON（脚本文本）、LastCalcHeartTime，表格加载 viewThreadCount.ajax（数组本身）
var model = {
    THREADMONITOR_TESTBUTTON: '$!{THREADMONITOR_TESTBUTTON.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}',
    LastCalcHeartTime: '$!LastCalcHeartTime'
};
document.title = '线程监控';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'viewThreadCount.ajax?f=BSYS.0416.viewThreadCount', '');
jesForm('测试线程池', 'testThreadCount.ajax?f=BSYS.0416', []);
jesForm('任务', 'getTaskInfo.ajax?f=BSYS.0416.getTaskInfo', ['threadName', 'cellIndex']);
jesForm('线程号', 'getThreadIds.ajax?f=BSYS.0416.getThreadIds', ['date']);
jesForm('在线日志', 'getOnlineListLog.ajax?f=BSYS.0416.getOnlineListLog', ['start=0', 'limit=100', 'date', 'f.thread_id:eq'], {list: 'onlineLog', root: 'onlineLog'});
