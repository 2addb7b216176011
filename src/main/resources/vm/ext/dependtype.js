## 依赖类型页：表格加载 dependTypeList.ajax（数组本身）
document.title = '依赖类型';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'dependTypeList.ajax?f=BSYS.0412.dependTypeList', '');
