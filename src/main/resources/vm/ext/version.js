## Jar 版本说明页：显示 subSystemManager、userId、jarName；markedText 由 nojsp4marked 以预格式文本显示
var model = {
    subSystemManager: '$!subSystemManager',
    userId: '$!{userId.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}',
    jarName: '$!{jarName.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'
};
var markedText = '$!{jarVersionContent.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}';
document.title = 'Jar 版本说明';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesForm('版本信息', 'versionInfo.ajax?f=BSYS.main.versionInfo', []);
jesForm('保存版本说明', 'saveJarVersion.ajax', ['jarName=' + model.jarName, 'content']);
