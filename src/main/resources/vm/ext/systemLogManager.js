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
jesForm('目录下的文件', 'getLogFileInfo.ajax?f=BSYS.0403', ['path=' + model.path], {list: 'list', root: ''});
jesForm('日志目录树', 'getLogFilesTree.ajax?f=BSYS.0403', ['node=root']);
jesForm('机构日志目录树', 'getLogFilesTreeByInst.ajax?f=BSYS.0403', ['node']);
jesForm('下载日志文件', 'downloadLogFile.ajax?f=BSYS.0403', ['logfilepath', 'filesName'], {download: true});
jesForm('系统路径', 'getJesSysInfo.ajax?f=BSYS.0403', ['sysInfo']);
jesForm('收藏的路径', 'viewScFilePath.ajax?f=BSYS.0403', []);
jesForm('收藏路径', 'addScFilePath.ajax?f=BSYS.0403', ['path', 'objectId']);
jesForm('设为默认路径', 'saveScFilePathByDefault.ajax?f=BSYS.0403', ['objectId']);
jesForm('删除收藏路径', 'deleteScFilePath.ajax?f=BSYS.0403', ['objectId']);
