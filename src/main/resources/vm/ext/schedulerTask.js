## 调度任务页：表格加载 schedulerTaskList.ajax（数组本身）
document.title = '调度任务';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'schedulerTaskList.ajax?f=BSYS.0415.schedulerTaskList', '');
