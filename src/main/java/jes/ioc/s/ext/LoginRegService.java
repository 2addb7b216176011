/*
 * Wraps LoginRegMapper for the online-user views. Paged queries pass a RowBounds offset and limit
 * with a filter map, and the counts take the same map. The off-line methods return the number of
 * rows the mapper deleted.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.Map;

import jes.subsystem.dao.LoginRegMapper;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginRegService
{
	@Autowired
	private LoginRegMapper loginRegMapper;

	public List<Map<String,String>> getOnlineUser(int start,int limit, Map<String, String> mp){
		return loginRegMapper.getOnlineUser(new RowBounds(start,limit), mp);
	}

	public List<Map<String,String>> searchUsers(String query){
		// The query is wrapped in % on both sides before it reaches the mapper, and each returned
		// row gains a USER_ID_CNAME entry built from its USER_ID and USER_CNAME.
		List<Map<String,String>>users = loginRegMapper.searchUsers("%" + query + "%");
		for(Map<String,String> user:users){
			user.put("USER_ID_CNAME", StringUtil.idNameText(user.get("USER_ID"), user.get("USER_CNAME")));
		}
		return users;
	}

	public int getOnlineUserCount(Map<String, String> mp){
		return loginRegMapper.getOnlineUserCount(mp);
	}

	public int offLine(String userId){
		return loginRegMapper.deleteByPrimaryKey(userId);
	}

	public int offlineMult(String userIds){
		// The ids reach the mapper as one string, without being split here.
		return loginRegMapper.deleteByIds(userIds);
	}

	public List<Map<String,String>> getOnlineUserNative(int start,int limit, Map<String, String> mp){
		return loginRegMapper.getOnlineUserNative(new RowBounds(start,limit), mp);
	}

	public int getOnlineUserNativeCount(Map<String, String> mp){
		return loginRegMapper.getOnlineUserNativeCount(mp);
	}

	public List<Map<String,String>> getOnlineUserNativeQuery(int start,int limit, Map<String, String> mp){
		return loginRegMapper.getOnlineUserNativeQuery(new RowBounds(start,limit), mp);
	}

}
