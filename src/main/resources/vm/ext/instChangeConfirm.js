## 机构变更确认页：显示 bsysAdmin，表格加载 newInstbyBusAdminSS.ajax（数组本身）；BSYS 管理员另加载 newInstList.ajax
var model = {
    bsysAdmin: '$!bsysAdmin'
};
document.title = '机构变更确认';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div><div id="newInstList"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'newInstbyBusAdminSS.ajax?f=BSYS.0421', '');
if (model.bsysAdmin === 'Y') {
    jesTable('newInstList', 'newInstList.ajax?f=BSYS.0421', '');
}
jesForm('机构', 'getInst.ajax?f=BSYS.0421', []);
jesForm('子系统的机构', 'instListBySSid.ajax?f=BSYS.0421', ['ssId']);
jesForm('导入新机构', 'insertNewInst.ajax?f=BSYS.0421', []);
jesForm('确认机构', 'vrifyInsets.ajax?f=BSYS.0421', ['ssId']);
jesForm('关系查询', 'relationSearch.ajax?f=BSYS.0421', ['ssId']);
jesForm('新增机构关系', 'addNewInst.ajax?f=BSYS.0421', ['summaryTypeId', 'subInstId', 'parentId']);
jesForm('汇总机构树', 'getTreeNodes.ajax?f=BSYS.0205', ['summaryTypeId', 'ssId']);
