/*
 * Looks up a button's text and icon in JES_BUTTON by SS_ID and BUTTON_KEY and builds a ButtonModel
 * from them.
 */
package jes.subsystem.s;

import java.util.List;
import java.util.Map;

import jes.pub.model.ButtonModel;

import org.springframework.stereotype.Service;

/**
 * 页面按钮配置（jes_button）。没有配置的按钮给出以 buttonKey 为文字的默认按钮。
 */
@Service
public class ButtonService {

    public ButtonModel getButtonByKey(String ssId, String buttonKey) {
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT BUTTON_TEXT, BUTTON_ICON FROM JES_BUTTON WHERE SS_ID=? AND BUTTON_KEY=?", ssId, buttonKey);
        // Without a row, the key itself becomes the text and the icon is empty. With several rows,
        // only the first is used.
        if (rows.isEmpty()) {
            return new ButtonModel(buttonKey, buttonKey, "");
        }
        Map<String, Object> row = rows.get(0);
        return new ButtonModel(buttonKey, (String) row.get("BUTTON_TEXT"), (String) row.get("BUTTON_ICON"));
    }
}
