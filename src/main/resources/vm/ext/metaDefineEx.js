## 元数据定义异常页：显示 buttonModel（脚本文本），表格加载 getMetaDefineEx.ajax → rows
var model = {
    buttonModel: '$!{buttonModel.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'
};
document.title = '元数据定义异常';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'getMetaDefineEx.ajax?f=BSYS.0407&start=0&limit=100', 'rows');
jesForm('翻页', 'getMetaDefineEx.ajax?f=BSYS.0407', ['start=0', 'limit=100'], {list: 'list', root: 'rows'});
jesForm('删除对象', 'deleteObjIds.ajax?f=BSYS.0407.deleteObjIds', ['objIds']);
jesForm('删除全部', 'deleteAllObjIds.ajax?f=BSYS.0407.deleteAllObjIds', []);
