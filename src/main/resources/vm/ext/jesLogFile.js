## 日志文件页：显示 sqlModel（字典列表）、logFileList（appender 名）、startLog4jTimeInit，表格加载 getJesLogFileClass.ajax → root
var model = {
    sqlModel: [#foreach($m in $sqlModel){key: '$!{m.DICT_KEY.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}', value: '$!{m.DICT_VALUE.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'}, #end],
    logFileList: [#foreach($name in $logFileList)'$!{name.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}', #end],
    startLog4jTimeInit: '$!startLog4jTimeInit'
};
document.title = '日志文件';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'getJesLogFileClass.ajax?f=BSYS.0401.query&start=0&limit=100', 'root');
jesForm('按名称查询', 'getJesLogFileClass.ajax?f=BSYS.0401.query', ['start=0', 'limit=100', 'name'], {list: 'list', root: 'root'});
jesForm('日志内容', 'getJesLogFile.ajax?f=BSYS.0401.query', ['lineStart', 'lineEnd', 'appender']);
jesForm('查看级别', 'lookLogLevelByName.ajax?f=BSYS.0202.look', ['name', 'fileItems']);
jesForm('修改级别', 'editLogLevelByName.ajax?f=BSYS.0202.edit', ['name', 'logLevel']);
jesForm('批量修改级别', 'editLogLevelByNames.ajax?f=BSYS.0202.edit', ['names', 'logLevel']);
jesForm('下载日志文件', 'logFileDownLoad.ajax?f=BSYS.0403', ['appender'], {download: true});
jesForm('记录的取值', 'listStoreDatas.ajax?f=BSYS.0418', ['storeKey']);
jesForm('开关 SQL 记录', 'switchLog4jMonitor.ajax?f=BSYS.0418', ['monitorStatus']);
jesForm('记录的 SQL', 'getLog4jContent.ajax?f=BSYS.0418', ['startTime', 'stopTime', 'threadName', 'userId']);
jesForm('下载记录的 SQL', 'downloadLog4jContent.ajax?f=BSYS.0418', ['startTime', 'stopTime', 'threadName', 'userId'], {download: true});
