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
