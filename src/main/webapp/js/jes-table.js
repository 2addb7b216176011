/**
 * jesTable(containerId, url, root): 取 url 的 JSON，取 json[root]（root 为空时即响应本身）作为列表，
 * 每个属性一列渲染成 HTML 表格放入 containerId 元素。
 */
function jesTable(containerId, url, root) {
    var box = document.getElementById(containerId);
    fetch(url, {credentials: 'same-origin'}).then(function (resp) {
        if (!resp.ok) {
            throw new Error(resp.status + ' ' + resp.statusText);
        }
        return resp.json();
    }).then(function (json) {
        var rows = root ? json[root] : json;
        if (!Array.isArray(rows)) {
            rows = rows == null ? [] : [rows];
        }
        rows = rows.map(function (x) { return x !== null && typeof x === 'object' ? x : {value: x}; });
        var cols = [];
        rows.forEach(function (row) {
            Object.keys(row).forEach(function (k) { if (cols.indexOf(k) < 0) { cols.push(k); } });
        });
        var table = document.createElement('table');
        table.border = 1;
        var head = table.createTHead().insertRow();
        cols.forEach(function (c) {
            var th = document.createElement('th');
            th.textContent = c;
            head.appendChild(th);
        });
        var body = table.createTBody();
        rows.forEach(function (row) {
            var tr = body.insertRow();
            cols.forEach(function (c) {
                var v = row[c];
                tr.insertCell().textContent = v == null ? '' : (typeof v === 'object' ? JSON.stringify(v) : String(v));
            });
        });
        box.innerHTML = '';
        box.appendChild(table);
    }).catch(function (e) {
        box.textContent = String(e);
    });
}
