/*
 * Checks that mapper calls made through the auto-configured SqlSessionTemplate join transactions
 * run by the default transaction manager. A nested app supplies a SqlSessionFactory with
 * ItemMapper registered, and the test rolls back a transactional insert before counting rows.
 */
package net.miderix.spring.mybatis.autoconfigure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.sql.DataSource;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class MyBatisAutoconfigureTest {

	interface ItemMapper {
		@Insert("INSERT INTO item VALUES (#{id})")
		void insert(int id);

		@Select("SELECT COUNT(*) FROM item")
		int count();
	}

	// The DataSource is Spring Boot's.
	@SpringBootApplication
	static class App {
		@Bean
		SqlSessionFactory sqlSessionFactory(final DataSource dataSource) throws Exception {
			final SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
			factory.setDataSource(dataSource);
			// SqlSessionFactoryBean builds its factory on the first getObject call and returns
			// that same instance afterwards, so the mapper registered here is on the returned
			// factory.
			factory.getObject().getConfiguration().addMapper(ItemMapper.class);
			return factory.getObject();
		}
	}

	@Autowired
	SqlSessionTemplate template;

	@Autowired
	@Qualifier(MyBatisAutoconfigure.DEFAULT_TRANSACTION_MANAGER_BEAN_NAME)
	PlatformTransactionManager transactionManager;

	@Test
	void templateJoinsDefaultTransactions() {
		final ItemMapper mapper = template.getMapper(ItemMapper.class);
		new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
			mapper.insert(1);
			// Marking rollback-only makes the template roll back instead of committing, undoing
			// insert 1 only if the mapper joined this transaction.
			status.setRollbackOnly();
		});
		mapper.insert(2);
		// Only id 2 should remain; if insert 1 had committed on its own, the count would be 2.
		assertEquals(1, mapper.count());
	}
}
