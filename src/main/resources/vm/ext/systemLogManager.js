## 系统日志页：显示 path、instQx、osName、separator，表格加载 getLogFileInfo.ajax?path=path（数组本身）
var model = {
    path: '$!{path.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}',
    instQx: '$!instQx',
    osName: '$!osName',
    separator: '$!{separator.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'
};
document.title = '系统日志';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'getLogFileInfo.ajax?f=BSYS.0403&path=' + encodeURIComponent(model.path), '');
