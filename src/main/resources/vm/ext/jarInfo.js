## Jar 信息页：表格加载 jarInfoList.ajax（数组本身）
document.title = 'Jar 信息';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'jarInfoList.ajax?f=BSYS.0413.jarInfoList', '');
jesForm('按类名查 Jar', 'queryJarByClassName.ajax?f=BSYS.0413', ['name']);
