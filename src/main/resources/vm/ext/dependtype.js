## 依赖类型页：表格加载 dependTypeList.ajax（数组本身）
document.title = '依赖类型';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'dependTypeList.ajax?f=BSYS.0412.dependTypeList', '');
jesForm('新增依赖类型', 'addDependType.ajax?f=BSYS.0412.addDependType', ['dependType', 'dependSql', 'flagIdSql', 'dependLevel']);
jesForm('修改依赖类型', 'updateDependType.ajax?f=BSYS.0412.updateDependType', ['dependType', 'dependSql', 'flagIdSql', 'dependLevel']);
jesForm('删除依赖类型', 'delDependType.ajax?f=BSYS.0412.delDependType', ['id']);
